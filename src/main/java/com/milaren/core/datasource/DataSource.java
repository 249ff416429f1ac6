package com.milaren.core.datasource;

/**
 * A table of text values with named columns.
 */
public interface DataSource {

	/**
	 * A data source without rows and columns.
	 */
	public static final DataSource NULL = new DataSource() {
		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getColumnIndex(String column) {
			return -1;
		}

		@Override
		public String getValueAt(int row, int column) {
			return null;
		}

		@Override
		public void setValueAt(String value, int row, int column) {
		}
	};

	public int getRowCount();

	/**
	 * @return the index of the column, or -1 if there is no such column
	 */
	public int getColumnIndex(String column);

	/**
	 * @return the value, or null if the row or column does not exist
	 */
	public String getValueAt(int row, int column);

	/**
	 * Changes a value (on top of the source, see ShadowColumn).
	 */
	public void setValueAt(String value, int row, int column);
}
