// Stand-in for rn-fetch-blob's package: gives no modules here.
package com.RNFetchBlob;

public class RNFetchBlobPackage implements com.facebook.react.ReactPackage {
}
