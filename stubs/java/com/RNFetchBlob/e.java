// Stand-in for rn-fetch-blob's package: gives no modules here.
package com.RNFetchBlob;

public class e implements com.facebook.react.ReactPackage {
}
