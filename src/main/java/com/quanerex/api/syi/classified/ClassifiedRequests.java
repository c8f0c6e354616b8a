/*
 * Builds a request that loads one ClassifiedLocation through ClassifiedService. The constructor
 * stores a location group type and an id, and loadData turns them into the two path segments of
 * the lookup.
 */
package com.quanerex.api.syi.classified;

import java.util.Locale;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;

public class ClassifiedRequests {

    public static class ClassifiedLocationsRequest extends BaseSpiceRequest<ClassifiedLocation, ClassifiedService> {

        public static final ClassifiedLocation.LocationGroupType DEFAULT_LOCATION_TYPE = ClassifiedLocation.LocationGroupType.COUNTRIES;

        private ClassifiedLocation.LocationGroupType mLocationType;
        private String mId;

        public ClassifiedLocationsRequest(ClassifiedLocation.LocationGroupType type, String id) {
            super(ClassifiedLocation.class, ClassifiedService.class, true);
            mLocationType = type;
            mId = id;
        }

        @Override
        protected ClassifiedLocation loadData() {
            // The type must be non-null because name() is called on it. Lowercasing with
            // Locale.ROOT turns COUNTRIES into "countries" whatever the device locale is.
            return getService().getClassifiedLocations(mLocationType.name().toLowerCase(Locale.ROOT), mId);
        }

    }

}
