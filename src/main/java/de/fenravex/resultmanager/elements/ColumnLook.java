package de.fenravex.resultmanager.elements;

import java.io.Serializable;
import java.util.Arrays;

/**
 * columnNames and isVisible are parallel arrays: the same index names a column and holds its
 * visibility.
 */
public class ColumnLook implements Serializable {

    static final long serialVersionUID = 21624594949545206L;

    private String[] columnNames;
    private boolean[] isVisible;
    private ChampionshipLookConfiguration lookConfig;
    
    protected ColumnLook(String[] columnNames, ChampionshipLookConfiguration lookConfig) {
        this.columnNames = new String[columnNames.length];
        // The given array is copied, so later changes to it do not affect this look.
        System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);
        isVisible = new boolean[columnNames.length];
        for (int i=0; i<isVisible.length; i++) {
            isVisible[i] = true;
        }
        this.lookConfig = lookConfig;
    }

    protected ChampionshipLookConfiguration getLookConfig() {
        return lookConfig;
    }

    /**
     * @param columnName The name of the column
     * @return true if any column name matched and this column is visible, otherwise false
     */
    public boolean isColumnVisible(String columnName) {
        try {
            // getIndex throws IllegalArgumentException for an unknown name; it is caught here so
            // the result is false.
            return isVisible[getIndex(columnName)];
        }
        catch (RuntimeException ex) {
            return false; // if the columnName is not found
        }
    }

    /**
     * @param index The index of the column (value between 0 and columnName.length-1)
     * @return true if this column is visible
     */
    public boolean isColumnVisible(int index) {
        try {
            return isVisible[index];
        }
        catch (RuntimeException ex) {
            return false; // if the index is out of range
        }
    }

    /**
     * Invokes setColumnVisible(getIndex(columnName), isVisible).
     * @param columnName The name of the column
     * @param isVisible A boolean indicating if the column should be visible in the manager
     */
    public void setColumnVisible(String columnName, boolean isVisible) {
        setColumnVisible(getIndex(columnName), isVisible);
    }

    /**
     * @param index The index of the column (value between 0 and columnName.length-1)
     * @param isVisible A boolean indicating if the column should be visible in the manager
     */
    public void setColumnVisible(int index, boolean isVisible) {
        // An index out of range throws here, unlike in isColumnVisible(int). An unchanged value
        // sends no notification.
        if (this.isVisible[index] == isVisible) {
            return;
        }
        this.isVisible[index] = isVisible;
        if (lookConfig.getChampionship() != null) {
            lookConfig.getChampionship().notifyConfigChange(); 
        }
    }

    /**
     * Renames a column.
     * @param oldColumnName The old column name
     * @param newColumnName The new column name
     */
    public void changeColumnName(String oldColumnName, String newColumnName) {
        // Renaming a column to its own name passes this check. Without it, getIndex would find
        // only the first of two equal names.
        if (Arrays.asList(columnNames).indexOf(newColumnName) != -1 && !oldColumnName.equals(newColumnName)) {
            throw new IllegalArgumentException("The new column '"+newColumnName+"' is already contained");
        }
        // An unknown old name throws from getIndex before anything changes.
        columnNames[getIndex(oldColumnName)] = newColumnName;
        if (lookConfig.getChampionship() != null) {
            lookConfig.getChampionship().notifyConfigChange(); 
        }
    }

    private int getIndex(String columnName) {
        int index = Arrays.asList(columnNames).indexOf(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("The column '"+columnName+"' is not part of "+
                Arrays.asList(columnNames));
        }
        return index;
    }

    /**
     * @return the names of the columns
     */
    public String[] getColumnNames() {
        // This is the array the look itself uses; writing to it renames columns without a
        // notification.
        return columnNames;
    }

    /**
     * Sets all columns to the given visibility state.
     */
    public void reset(boolean visible) {
        // Notifies even if every column already had the given state.
        for (int i=0; i<isVisible.length; i++) {
            isVisible[i] = visible;
        }
        if (lookConfig.getChampionship() != null) {
            lookConfig.getChampionship().notifyConfigChange(); 
        }
    }

    public void accept(ColumnLook columnLook) {
        if (columnLook == null || columnLook == this) {
            return;
        }
        // Both arrays are replaced by copies, so the count and names of the columns follow the
        // source; lookConfig stays unchanged.
        isVisible = new boolean[columnLook.isVisible.length];
        System.arraycopy(columnLook.isVisible, 0, isVisible, 0, columnLook.isVisible.length);
        columnNames = new String[columnLook.columnNames.length];
        System.arraycopy(columnLook.columnNames, 0, columnNames, 0, columnLook.columnNames.length);
        if (lookConfig.getChampionship() != null) {
            lookConfig.getChampionship().notifyConfigChange(); 
        }
    }

}
