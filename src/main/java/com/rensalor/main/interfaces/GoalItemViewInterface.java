/*
 * Lets an item view tell its owner that its selection changed.
 */
package com.rensalor.main.interfaces;

public interface GoalItemViewInterface
{
    void itemsViewSelectionChanged();
}
