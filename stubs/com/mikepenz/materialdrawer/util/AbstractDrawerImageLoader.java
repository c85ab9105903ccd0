// Stand-in for MaterialDrawer's AbstractDrawerImageLoader; the app implements both methods of the
// loader.
package com.mikepenz.materialdrawer.util;

public abstract class AbstractDrawerImageLoader implements DrawerImageLoader.IDrawerImageLoader {
}
