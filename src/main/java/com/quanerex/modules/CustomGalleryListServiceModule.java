/*
 * Dagger module that supplies ImageGalleryHelper to MultipleSelectionGalleryActivity, built from
 * the context given to its constructor.
 */
package com.quanerex.modules;

import android.content.Context;

import com.quanerex.activities.syi.ImageGalleryHelper;
import com.quanerex.activities.syi.MultipleSelectionGalleryActivity;

import dagger.Module;
import dagger.Provides;

@Module(
    complete = true,
    library = false,
    injects = {
            MultipleSelectionGalleryActivity.class
})
public class CustomGalleryListServiceModule {
    private Context mContext;

    // With this constructor mContext stays null, so each helper gets a null context.
    public CustomGalleryListServiceModule() {
    }

    public CustomGalleryListServiceModule(Context context) {
        mContext = context;
    }

    @Provides
    ImageGalleryHelper provideImageGalleryHelper(){
        // Each call builds a new helper.
        return new ImageGalleryHelper(mContext);
    }
}
