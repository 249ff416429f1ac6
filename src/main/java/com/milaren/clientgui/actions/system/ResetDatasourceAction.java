/*
 * Resets data sources. A null action value calls the no-argument reset, while any other value,
 * even an empty string, is passed on as a data source id.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.core.datasource.DataSourceManager;

public class ResetDatasourceAction extends SystemAction {

	@Override
	public void execute() {
		final String datasourceId = getActionValue();
		final GUIController guiController = GUIController.getInstance();
		final DataSourceManager dataSourceManager = guiController.getManager().getDataSourceManager();
		if (datasourceId == null) {
			dataSourceManager.reset();
		} else {
			dataSourceManager.reset(datasourceId);
		}
	}

}
