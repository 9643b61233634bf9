package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>MENU</code> symbols from the Android resource file.
 */
public final class MenuResources
{
    public static int main_menu = R.menu.main_menu;
    public static int mainMenu = R.menu.nav_drawer_options;

    public static int MAIN_MENU = R.menu.main_view_menu;
}
