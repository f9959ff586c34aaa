// Stand-in for Notifee's package: gives no modules here.
package io.invertase.notifee;

public class NotifeePackage implements com.facebook.react.ReactPackage {
}
