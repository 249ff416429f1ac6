package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;

interface WithValue
{
	/**
	 * Copy value to given field.
	 * @param target field to copy the value into
	 */
	void copyValueTo(Field target);
}
