/*
 * Registers the native module with React Native: each call to createNativeModules returns a new
 * list holding one fresh ReactNativeMupdfModule bound to the given context.
 */
package com.galdario.ac;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ReactNativeEncryptPdfPackage implements ReactPackage {

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new ReactNativeMupdfModule(reactContext));

    return modules;
  }

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // The package supplies no custom native views, so this list is empty.
    return Collections.emptyList();
  }
}
