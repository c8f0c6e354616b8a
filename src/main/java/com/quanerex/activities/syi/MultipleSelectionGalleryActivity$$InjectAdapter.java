/*
 * Dagger binding for MultipleSelectionGalleryActivity. attach asks the Linker for the
 * ImageGalleryHelper binding and the AbstractActivity members binding, and getDependencies reports
 * both as members-injection dependencies. injectMembers sets mImageGallery and then lets the
 * supertype binding fill inherited fields. get builds a new activity and injects it, so attach
 * must run before get or injectMembers.
 */
package com.quanerex.activities.syi;

import com.quanerex.activities.AbstractActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MultipleSelectionGalleryActivity$$InjectAdapter extends Binding<MultipleSelectionGalleryActivity>
                                              implements MembersInjector<MultipleSelectionGalleryActivity>, Provider<MultipleSelectionGalleryActivity> {
  private Binding<ImageGalleryHelper> mImageGallery;
  private Binding<AbstractActivity> supertype;

  public MultipleSelectionGalleryActivity$$InjectAdapter() {
    // Passes the provide key, the members key, false for not singleton, and the requiring class,
    // so each get builds a fresh instance.
    super("com.quanerex.activities.syi.MultipleSelectionGalleryActivity", "members/com.quanerex.activities.syi.MultipleSelectionGalleryActivity", false, MultipleSelectionGalleryActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mImageGallery = (Binding<ImageGalleryHelper>)linker.requestBinding("com.quanerex.activities.syi.ImageGalleryHelper", MultipleSelectionGalleryActivity.class, getClass().getClassLoader());
    // The "members/" key requests only field injection for the superclass, not a way to construct
    // it.
    supertype = (Binding<AbstractActivity>)linker.requestBinding("members/com.quanerex.activities.AbstractActivity", MultipleSelectionGalleryActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mImageGallery);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MultipleSelectionGalleryActivity get() {
    MultipleSelectionGalleryActivity result = new MultipleSelectionGalleryActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MultipleSelectionGalleryActivity object) {
    object.mImageGallery = mImageGallery.get();
    // Own fields are set first and inherited fields second, through the superclass's members
    // binding.
    supertype.injectMembers(object);
  }

}
