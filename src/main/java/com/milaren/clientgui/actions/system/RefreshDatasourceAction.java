/*
 * Refreshes data sources. A null action value calls the no-argument refresh, while any other
 * value, including an empty string, is passed on as a data source id.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.core.datasource.DataSourceManager;

public class RefreshDatasourceAction extends SystemAction {

	@Override
	public void execute() {
		final String datasourceId = getActionValue();
		final GUIController guiController = GUIController.getInstance();
		final DataSourceManager dataSourceManager = guiController.getManager().getDataSourceManager();
		if (datasourceId == null) {
			dataSourceManager.refresh();
		} else {
			dataSourceManager.refresh(datasourceId);
		}
	}
}
