// Stand-in for React Native's core package: gives no modules here.
package unnamed;

public class ReactModulesPackage implements com.facebook.react.ReactPackage {
}
