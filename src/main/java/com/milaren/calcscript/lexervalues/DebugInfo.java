package com.milaren.calcscript.lexervalues;

public final class DebugInfo {
	private final int line;
	private final int column;
	
	public DebugInfo(int line, int column) {
		this.line = line;
		this.column = column;
	}
	
	public final String getDebugText() {
		StringBuilder sb = new StringBuilder();
		// A negative line gives an empty prefix, and a negative column leaves out only the column
		// part.
		if (line>=0) {
			sb.append("in line ").append(line);
			if (column>=0) {
				sb.append(", column ").append(column);
			}
			sb.append(":");
		}		
		return sb.toString();
	}
}
