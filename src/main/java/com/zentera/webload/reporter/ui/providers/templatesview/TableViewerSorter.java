/*
 * Remembers which table column is sorted and in which direction, so subclasses can read both when
 * comparing rows.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import org.eclipse.jface.viewers.ViewerSorter;

public class TableViewerSorter extends ViewerSorter {
	
     protected static final int NO_SORT = 0;
     protected static final int ASCENDING = 1;
     protected static final int DESCENDING = 2;
     
     private int column;
     private int direction;
     
     public void doSort(int column){
        if(column == this.column)
        {
            // Repeated clicks on one column cycle NO_SORT, ASCENDING, DESCENDING, for example
            // (2+1)%3 = 0. Column and direction both start at 0, so a first click on column 0
            // lands here and gives ASCENDING.
            direction = (direction +1) % 3;
        }
        else
        {
            this.column = column;
            direction = ASCENDING;
        }
    }
	protected int getDirection() {
		return direction;
	}
	protected int getColumn() {
		return column;
	}

}
