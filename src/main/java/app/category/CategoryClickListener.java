/*
 * Callback contract notified with a category's info when it is clicked.
 */
package app.category;

import com.telraren.eitvcloudapi.model.Category;

public interface CategoryClickListener {
    void onCategoryClick(Category.CategoryInfo categoryInfo);
}
