package com.milaren.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds messages from templates kept by id. In a template {0}, {1}... stand for the values.
 */
public class MessageHandler
{
	private final Map<String, String> templates = new HashMap<String, String>();

	/**
	 * @return the template that was stored under this id before, or null
	 */
	public Object addTemplate(String id, String template)
	{
		return templates.put(id, template);
	}

	/**
	 * Fills in the template stored under id, or defaultTemplate when there is none.
	 */
	public String getMessage(String id, String[] values, String defaultTemplate)
	{
		String template = templates.get(id);
		if (template == null)
			template = defaultTemplate;
		if (template == null || values == null)
			return template;
		String result = template;
		for (int i = 0; i < values.length; i++)
			result = result.replace("{" + i + "}", String.valueOf(values[i]));
		return result;
	}
}
