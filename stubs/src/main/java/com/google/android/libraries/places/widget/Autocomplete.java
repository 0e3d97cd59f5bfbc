// Stand-in for the Places SDK (com.google.android.libraries.places), which needs Google Play services: builds the picker Intent.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    private Autocomplete() {
    }

    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /**
         * No picker activity exists without Google Play services: the Intent names none, so
         * starting it fails (ActivityNotFoundException), which the caller catches as an error.
         */
        public Intent build(Context context) {
            return new Intent("com.google.android.libraries.places.widget.AUTOCOMPLETE_UNAVAILABLE");
        }
    }
}
