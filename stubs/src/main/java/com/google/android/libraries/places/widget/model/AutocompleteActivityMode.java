// Stand-in for the Places SDK (com.google.android.libraries.places), which needs Google Play services: how the picker screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
