/*
 * Lets Dagger build ImageGalleryHelper for MultipleSelectionGalleryActivity. newModule creates the
 * module, and getBindings registers a binding keyed by the helper's class name. That binding's get
 * calls the module's provide method.
 */
package com.quanerex.modules;

import com.quanerex.activities.syi.ImageGalleryHelper;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code Provides} methods for {@link CustomGalleryListServiceModule}.
 */
public final class CustomGalleryListServiceModule$$ModuleAdapter extends ModuleAdapter<CustomGalleryListServiceModule> {
  /**
   * The "members/" prefix plus the class name keys the injection target, matching the module
   * annotation's injects list.
   */
  private static final String[] INJECTS = { "members/com.quanerex.activities.syi.MultipleSelectionGalleryActivity" };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public CustomGalleryListServiceModule$$ModuleAdapter() {
    // The booleans mirror the module annotation: overrides false, complete true, library false.
    super(CustomGalleryListServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public CustomGalleryListServiceModule newModule() {
    // Uses the no-argument constructor, so a module built here has a null context.
    return new CustomGalleryListServiceModule();
  }

  @Override public void getBindings(BindingsGroup map,
      CustomGalleryListServiceModule module) {
    map.contributeProvidesBinding("com.quanerex.activities.syi.ImageGalleryHelper", new ProvideImageGalleryHelperProvidesAdapter(module));
  }

  /**
   * A {@code javax.inject.Provider} implementation which delegates to {@link CustomGalleryListServiceModule#provideImageGalleryHelper()}.
   */
  public static final class ProvideImageGalleryHelperProvidesAdapter extends ProvidesBinding<ImageGalleryHelper> implements Provider<ImageGalleryHelper> {
    private final CustomGalleryListServiceModule module;

    public ProvideImageGalleryHelperProvidesAdapter(CustomGalleryListServiceModule module) {
      // false marks the binding as not singleton, so every get builds a new helper.
      super("com.quanerex.activities.syi.ImageGalleryHelper", false, "com.quanerex.modules.CustomGalleryListServiceModule", "provideImageGalleryHelper");
      this.module = module;
      setLibrary(false);
    }

    @Override public ImageGalleryHelper get() {
      return module.provideImageGalleryHelper();
    }
  }
}
