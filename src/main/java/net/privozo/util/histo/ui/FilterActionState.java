/*
 * The three states a filter action can be in: unavailable, addable or removable.
 */
package net.privozo.util.histo.ui;

public enum FilterActionState
{
	NotAvailable, CanBeAdded, CanBeRemoved
}
