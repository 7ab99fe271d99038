/*
 * Rebuilds the list of checked FileItems from the grid adapter on every create, click and check
 * change, and passes it to two callbacks: one deciding per menu id whether the item shows, one
 * receiving a clicked id with the items. A third callback hears true when the selection mode
 * starts and false when it ends.
 */
package ui;

import app.common.BooleanResultConsumer;
import app.common.MenuActionHandler;
import app.common.MenuStateChecker;
import app.files.FileItem;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;

import com.minetix.mediabrowser.R;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

// Handles multi-selection in the grid: shows the selection menu, updates the visibility
// of its items for the checked entries and passes menu actions on with those entries.
public final class CheckedItemsListener implements AbsListView.MultiChoiceModeListener
{
	public final GridView gridView;
	public final Consumer onActiveChanged;
	public final BiFunction visibilityFilter;
	public final BiConsumer onMenuAction;
	
	public CheckedItemsListener(GridView gridView, BooleanResultConsumer onActiveChanged, MenuStateChecker visibilityFilter, MenuActionHandler onMenuAction)
	{
		this.gridView = gridView;
		this.onActiveChanged = onActiveChanged;
		this.visibilityFilter = visibilityFilter;
		this.onMenuAction = onMenuAction;
	}

	/**
	 * Walks every adapter position, so cost grows with the adapter size; null items are left out,
	 * so the list can be shorter than getCheckedItemCount.
	 */
	public ArrayList getCheckedItems()
	{
		final ArrayList checkedItems = new ArrayList();
		
		for(int i = 0; i < gridView.getAdapter().getCount(); i ++)
		{
			if(gridView.isItemChecked(i))
			{
				final FileItem item = (FileItem) gridView.getAdapter().getItem(i);
				
				if(item != null)
				{
					checkedItems.add(item);
				}
			}
		}		
		return checkedItems;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		if(onMenuAction != null)
		{
			onMenuAction.accept(item.getItemId(), getCheckedItems());
		}
		// Always reports the click as handled; the action mode stays open here.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// Visibility is decided before any check change, with whatever is checked when the mode
		// starts.
		final ArrayList checkedItems = getCheckedItems();
		mode.getMenuInflater().inflate(R.menu.file_browser_multiselection_menu, menu);
		
		for(int j = 0; j < menu.size(); j ++)
		{
			final MenuItem menuItem = menu.getItem(j);
			final Integer id = menuItem.getItemId();
			final Boolean isVisible = (Boolean) visibilityFilter.apply(id, checkedItems);
			menuItem.setVisible(isVisible);
		}
		
		onActiveChanged.accept(true);
		// Returning true lets the action mode start.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		onActiveChanged.accept(false);
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
	{
		final ArrayList checkedItems = getCheckedItems();
		final Menu menu = mode.getMenu();
		
		for(int i = 0; i < menu.size(); i++)
		{
			final MenuItem menuItem = menu.getItem(i);
			final Integer itemId = menuItem.getItemId();
			final Boolean isVisible = (Boolean) visibilityFilter.apply(itemId, checkedItems);
			menuItem.setVisible(isVisible);
		}
		// Shows checked count over all items, such as "3 / 20".
		mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getAdapter().getCount());
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Returning false reports that the menu was not changed here; visibility is updated in
		// onItemCheckedStateChanged instead.
		return false;
	}
}
