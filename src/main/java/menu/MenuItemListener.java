package menu;

import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;

// Told when an entry of the menu (category) bar is picked
public interface MenuItemListener {

    void onMenuItemSelected(EitvMenuItem item);
}
