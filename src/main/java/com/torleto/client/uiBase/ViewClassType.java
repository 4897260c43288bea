package com.torleto.client.uiBase;

/** Activities that shared code asks the app for by name (PageRouter.getViewClass). */
public enum ViewClassType {
    MainTabUI, PhotoAlbumActivity, UiNewRegisiterGroup, UiRegisiterGroup, MapLocationSelect, MapLocationShow
}
