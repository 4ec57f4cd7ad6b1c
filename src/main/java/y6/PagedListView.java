package y6;

import android.util.SparseBooleanArray;
import android.view.View;

/**
 * What the paged list fragment asks of its list, whether rows (ScrollListView) or a grid
 * (GridListView): the checked rows, the footers and the first visible row.
 */
public interface PagedListView {
    SparseBooleanArray getCheckedItemPositions();

    void setItemChecked(int position, boolean value);

    void clearChoices();

    int getChoiceMode();

    void setChoiceMode(int choiceMode);

    void addFooterView(View view);

    void setFooterDividersEnabled(boolean enabled);

    int getHeaderViewsCount();

    void setSelectionFromTop(int position, int y);
}
