package com.array.analysis.relation;

import com.array.analysis.IProgressListener;
import com.array.runtime.IConstraint;
import com.array.runtime.IValue;

public interface IRelation extends IConstraint {
	/** Returns a value from the relation.
	 * Returns one value from the combination at position (row, column.
	 * It is your responsibility to make sure that the indeces words
	 * as expected.
	 * @param row the row index
	 * @param column the colum index
	 * @return The value from the cell*/
	IValue getCell(int row, int column);
	/** Compress this relation.
	 * Compresses the relation so that entries which only differ in a
	 * single dimension (ie. one out of a set of variable index/value tuples) are
	 * merged into one entry so that the resulting relation is minimized.
	 * @param progress a progress listener to indicate progress or null*/
	void compress(IProgressListener progress);
	/** Expands all rows in this relation.
	 * Expands all rows in this relation so that only those options are
	 * retained for every table tuple (set of single row values), that exactly.
	 * describe one solution of the puzzle. For a reasonable definition of the
	 * contents of the relation, this shall not affect the applicable options.
	 * A rule that e.g. yields options {1, 2} could be rewritten as ((1 2)). As the
	 * rule engine is aware about domains, and uses the domain as the most general
	 * form of a data variable, the representation needs to include all legal
	 * constraint variables contents. No values which are not part of at least one
	 * solution are allowed to be part of the relation. This is essential for the
	 * proper function of the engine, as it must be able, to calculate chained
	 * facts by using clauses that include the constraint, having facts or
	 * applying transitions from facts only.
	 * @param progress a progress listener to indicate progress or null*/
	void expand(IProgressListener progress);
	/** Returns the number of rows in this relation.
	 * Returns the number of rows in this relation.
	 * @return The number of rows.*/
	int getRowCount();
	/** Returns the number of combinations in all rows.
	 * Returns the number of combinations in all rows. This accounts for the
	 * size of the domain(s) in each of the fields. Given some row with
	 * domains 1,2,3 (column1) a,b (column2), the number of combinations would
	 * be 3*2=6.
	 * @return The number of combinations*/
	int getCombinationCount();
}
