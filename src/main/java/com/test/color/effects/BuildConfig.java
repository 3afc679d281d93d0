package com.test.color.effects;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.Color.Clothes.Photo.Changer.Dr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "comColorClothesPhotoChangerDr";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "4.0";
}
