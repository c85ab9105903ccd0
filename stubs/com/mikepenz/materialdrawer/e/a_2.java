// Stand-in for MaterialDrawer's AbstractDrawerImageLoader (shrunk name); the app implements both
// methods of the loader.
package com.mikepenz.materialdrawer.e;

public abstract class a_2 implements b_2.b_3 {
}
