/*
 * Holds, for one popup column, the histogram ids with a shown filter panel (activeIds) and without
 * one (inactiveIds), and turns them into popup menu entries or a flat list of actions. Entries
 * built from inactiveIds add a panel through the FilterControl; entries built from activeIds close
 * one. initialiseMenu lists the remove entries before the add entries.
 */
package net.privozo.util.histo.ui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import net.privozo.util.histo.table.HistId;

public class FilterActionUpdateResult
{
	public final int popupColumn;
	public List<HistId> activeIds;
	public List<HistId> inactiveIds;
	private FilterControl filterControl;

	
	public FilterActionUpdateResult(
			final FilterControl filterControl, 
			final int popupColumn,
			final List<HistId> activeIds,
			final List<HistId> inactiveIds)
	{
		this.filterControl = filterControl;
		this.popupColumn = popupColumn;
		this.activeIds = activeIds;
		this.inactiveIds = inactiveIds;
	}
	
	
	public Action createFilterAction(HistId histId, boolean toBeAdded, String menuTitle)
	{
		return new FilterAction(histId, toBeAdded, menuTitle);
	}
	
	
	public void initialiseMenu(JPopupMenu popupMenu)
	{
		populatePopupMenu(popupMenu, activeIds);
		populatePopupMenu(popupMenu, inactiveIds);
	}


	private void populatePopupMenu(JPopupMenu popupMenu, List<HistId> menuIds)
	{
		// menuIds must be non-null; an empty list adds nothing.
		if(!menuIds.isEmpty())
		{
			// Identity comparison chooses add or remove, so a list equal to inactiveIds but not
			// the same instance yields Remove entries.
			boolean toAdd = menuIds == inactiveIds;
			String addOrRemove = toAdd ? "Add" : "Remove";
			// Example: one inactive id X gives a top-level item "Add filter for X"; several give
			// an "Add" submenu holding one item per id.
			if(menuIds.size() == 1)
			{
				HistId histId = menuIds.get(0);
				popupMenu.add(createFilterAction(histId, toAdd, addOrRemove + " filter for " + histId.getLabel()));
			}
			else
			{
				JMenu addSubMenu = new JMenu(addOrRemove);
				popupMenu.add(addSubMenu);
				for(HistId histId : menuIds)
				{
					addSubMenu.add(createFilterAction(histId, toAdd, addOrRemove + " filter for " + histId.getLabel()));
				}
			}
		}
	}
	
	
	public List<Action> createActionsForAdd()
	{
		return createActions(this.inactiveIds);
	}
	
	
	public List<Action> createActionsForRemove()
	{
		return createActions(this.activeIds);
	}

	
	/**
	 * Unlike the menu, there is no grouping: both branches put one action per id into a flat list,
	 * which is empty when ids is.
	 */
	private List<Action> createActions(List<HistId> ids)
	{
		boolean toAdd = ids == inactiveIds;
		String addOrRemove = toAdd ? "Add" : "Remove";
		List<Action> toIntegrate = new ArrayList<Action>();
		if(!ids.isEmpty())
		{
			if(ids.size() == 1)
			{
				HistId histId = ids.get(0);
				toIntegrate.add(createFilterAction(histId, toAdd, addOrRemove + " filter for " + histId.getLabel()));
			}
			else
			{
				for(HistId histId : ids)
				{
					toIntegrate.add(createFilterAction(histId, toAdd, addOrRemove + " filter for " + histId.getLabel()));
				}
			}
		}
		return toIntegrate;
	}

	
	private class FilterAction extends AbstractAction
	{
		final HistId id;
		final boolean add;

		FilterAction(HistId id, boolean add, String title)
		{
			super(title);
			this.id = id;
			this.add = add;
		}

		public void actionPerformed(ActionEvent arg0)
		{
			if(add)
			{
				// The panel returned by addHistoPanel is not used here.
				filterControl.addHistoPanel(id);
			}
			else
			{
				filterControl.closeHistoPane(id);
			}
		}
	}
}
