// Stand-in for piracychecker's Display (not served): how a licence failure would be shown.
package com.github.javiersantos.piracychecker.enums;

public enum Display {
    DIALOG, ACTIVITY
}
