// Stand-in for the PackageList that React Native's autolinking generates. No other library is
// linked here, so the list starts empty.
package com.facebook.react

/**
 * The host is ignored here. React Native's generated getPackages also holds its MainReactPackage.
 */
class PackageList(host: ReactNativeHost) {
    val packages = ArrayList<ReactPackage>()
}
