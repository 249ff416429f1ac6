package com.array.analysis.relation;

import com.array.analysis.IProgressListener;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.shared.CONST;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class provides a means to store
 * a representation of the valid combinations
 * of a set of related variables of a given
 * puzzle description. Although it stores the tuples
 * explicitely, the values themselves may represent
 * domains for single values that are used in at least
 * one tuple of the relation.
 * It is also possible to derive the set of legal
 * value out of a each dimension (ie. variable values that
 * are included in the relation) for each tuple.*/
public class DerivedRelation implements IRelation
{
	/** The table array*/
	private DynArray m_Table;
	/** The header for the table*/
 	private IConstraintHeader m_Header;

	/** Constructor.
	 * The constructor needs the engine, because it changes its state while
	 * trying all possible variable combinations. After finishing, the effective
	 * state of the engine will be restored to its original state, ie. the state where
	 * the engine finds itself as the constructor method is entered.
	 * @param eng the engine
	 * @param aVarIDs array of variable indices to use
	 * @param progresscallback the progress listener implementation to inform about progress or
	 * null if no progress information is needed.
	 */
	public DerivedRelation(IEngine eng, int[] aVarIDs, IProgressListener progresscallback)
{	ISelection[] initstate=eng.getUserSelections();
	// The engine's user selections are saved first and restored afterwards, since deriving changes
	// engine state.
	derive(eng, aVarIDs, progresscallback);
	eng.resetVariables();
	eng.setUserSelections(initstate);
	eng.state();
}
	private void derive(IEngine eng, int[] aVarIDs, IProgressListener progress)
	{	long tt=System.currentTimeMillis();
		//first, we determine an order so that the algorithm always uses the smalled number of
		//values for a (set of) variable(s) in each of the dimensions (hopefully beneficial
		//for runtime performance
		Integer[] temp=new Integer[aVarIDs.length];
		//used for counting the number of interval variables in the input set
		int intvcnt=0;
		// Validation runs while ids are collected, so a rejected input still ends any progress
		// already announced.
		for(int i=0;i<aVarIDs.length;i++)
		{	temp[i]=new Integer(aVarIDs[i]);
			if(eng.getModel().getVariable(aVarIDs[i]).isInterval())
				intvcnt++;
			if(!eng.getModel().isComplete() && intvcnt>0)
			{	if(progress!=null)
					progress.progressEnd();
				throw new RuntimeException("Interval variables not allowed in input set for incomplete models!");
			}
			if(intvcnt>1)
			{	if(progress!=null)
					progress.progressEnd();
				throw new RuntimeException("Only one interval variable allowed in input set!");
			}
		}
		// Interval variables sort last and the rest by ascending domain size; the input array is
		// then rewritten in this order, so the caller's array changes.
		Arrays.sort(temp, new Comparator(){
			public int compare(Object o1, Object o2)
			{	int v1=((Integer)o1).intValue();
				int v2=((Integer)o2).intValue();
				if(eng.getModel().getVariable(v1).isInterval())
					return 1;
				if(eng.getModel().getVariable(v2).isInterval())
					return -1;
				int l1=eng.getValue(v1).length();
				int l2=eng.getValue(v2).length();
				return l1==l2?0:(l1<l2?-1:1);
			}
		});
		//may be there is a nicer way to convert an array of Objects to an array of primities...
		for(int i=0;i<temp.length;i++)
			aVarIDs[i]=temp[i].intValue();
		if(progress!=null)
			progress.progressStart(IProgressListener.TASKID_DERIVERELATION);
		// The header takes the sorted ids, so columns follow the sorted order, not the caller's
		// order.
		m_Header=new GenericConstraintHeader(aVarIDs);
		m_Table=new DynArray(1000);
		int cnt=aVarIDs.length;
		int c=0;
		IValue[] resets=new IValue[cnt];
		int[] elementidx=new int[cnt];
		int[] elementmax=new int[cnt];
		double[] maxcomb=new double[cnt];
		//first determine which user selections have to be reset during all
		//the operation of this algorithm. Any selection that is related to
		//one of the variables we are supposed to find the relation for need
		//to be reset
		ISelection[] basestack=eng.getUserSelections();
		// Selections on variables in the set become the value each column returns to on
		// backtracking; other columns are reset instead.
		for(int i=0;i<basestack.length;i++)
		{	//is the variable selected related to any of the variables in our given set?
			int varid=basestack[i].getVariable().getIndex();
			//if such variable does exist within the given set, then remember its
			//selected value as the reset value and check for next
			for(int j=0;j<aVarIDs.length;j++)
				if(aVarIDs[j]==varid)
				{	resets[j]=basestack[i].getValue();
					break;
				}
		}
		double comb_total=1.0;
		// maxcomb holds the weight of each column in a mixed radix count; for domain sizes 3, 2, 4
		// the weights are 8, 4, 1 and the total is 24.
		for(int x=aVarIDs.length-1;x>=0;x--)
		{	maxcomb[x]=comb_total;
			comb_total*=eng.getValue(aVarIDs[x]).length();
			elementmax[x]=eng.getValue(aVarIDs[x]).length();
		}
		int lv;
		lv=0;
		while(true)
		{	long t=System.currentTimeMillis();
			// For complete models the last column is never assigned, so each row stores the last
			// variable's whole remaining domain; for incomplete models every column is assigned.
			int lastlocvar=cnt-1;
			if(!eng.getModel().isComplete())
				lastlocvar++;
			boolean bResultOk=true;
			//based on the starting level, start setting values from there...
			for(int locvar=lv;locvar<lastlocvar;locvar++)
			{	IValue legaldomain=eng.getValue(aVarIDs[locvar]);
				elementmax[locvar]=legaldomain.length();
				//if the element index reaches or exceeds the value that stems from
				//the legal domain of the current variable, then we have a contradiction
				//and should step one variable level up...
				if(elementidx[locvar]>=legaldomain.length())
				{	bResultOk=false;
					CONST.println("CONTRADICTION! Incomplete model?");
					break;
				}
				//select the appropriate value
				IValue val=legaldomain.select(elementidx[locvar]);
				eng.setValue(aVarIDs[locvar],val);
				//let the engine process the change and check if we produced a
				if(eng.state())	//CONTRADICTION by setting the last value (should never happen)
				{
					bResultOk=false;
					CONST.println("CONTRADICTION! Incomplete model?");
					break;
				}
			}
			//now that we have a valid combination... let's add it to the dynarray
			if(bResultOk)
			{	IValue[] row=new IValue[cnt];
				for(int i=0; i<cnt; i++)
					row[i]=eng.getValue(aVarIDs[i]);
				m_Table.add(row);
				// c counts found solutions by the size of the first column, which is how the log
				// message counts them.
				c+=row[0].length();
			}
			//calculate how much of the puzzle is done
			double comb_tried=0;
			for(int i=0;i<maxcomb.length;i++)
					comb_tried+=(double)elementidx[i]*maxcomb[i];
			// The percentage is the weighted index position over the total, e.g. indices 1, 0, 0
			// with weights 8, 4, 1 of 24 give 33.
			int complete=(int)(100.0*comb_tried/comb_total);
			// A false reply stops without ending progress and leaves the table partly filled.
			if(progress!=null && !progress.progress(complete, 100))
				return;
			// With no assigned column (one column of a complete model) the single row already
			// holds its whole domain, so there is nothing to step through.
			if(lastlocvar==0)
			{	if(progress!=null)
					progress.progressEnd();
				return;
			}
			//now increase last variable option counter
			for(lv=lastlocvar-1;lv>=0;lv--)
			{	if(resets[lv]!=null)
					eng.setValue(aVarIDs[lv],resets[lv]);
				else
					eng.resetVariable(aVarIDs[lv]);
				elementidx[lv]++;
				if(elementidx[lv]<elementmax[lv])
					break;
				// Column 0 has run past its last value, so every combination has been tried.
				if(lv==0)
				{	if(progress!=null)
						progress.progressEnd();
					tt=System.currentTimeMillis()-tt;
					CONST.print("Total time:"+tt);
					return;
				}
				elementidx[lv]=0;
			}
			//reinvoke the state and display results
			if(eng.state())
			{	CONST.print("CONTRADICTION 2!");
			}
			t=System.currentTimeMillis()-t;
			CONST.print("Solution #"+ c +" found in "+t+"ms, "+complete+"%");
		}
	}

	/** Compress this relation.
	 * Compresses the relation so that entries which only differ in a
	 * single dimension (ie. one out of a set of variable index/value tuples) are
	 * merged into one entry so that the resulting relation is minimized.
	 * @param progress a progress listener to indicate progress or null*/
	public void compress(IProgressListener progress)
	{	if(progress!=null)
			progress.progressStart(IProgressListener.TASKID_COMPRESS);
		//loop through columns
		int iCols=m_Header.getVariableCount();
	    // Each column is merged in turn; rows that differ only in that column become one row whose
	    // cell in that column holds the appended values.
	    for(int VarIndex=0;VarIndex<iCols;VarIndex++)
		{	if(progress!=null)
				if(!progress.progress(VarIndex, iCols))
					return;
		    int iRows=m_Table.length();
		    boolean[] rowmask=new boolean[iRows];
		    for(int i=0;i<iRows;i++)
		    	rowmask[i]=true;
	    	//minimize the array by calculating which rows are to be merged
	    	//a receiver list is used here, that contains the indeces of the
	    	//rows that have been merged with the current row to merge a set
	    	//of LEGAL ALTERNATIVES for the given position; these indeces
	    	//must be used for the rotation later...
			DynIntArray[] uniquelist=new DynIntArray[iRows];
	    	//first fill the uniquelist with single entries containing self-referencing indeces
	    	for(int i=0;i<iRows;i++)
	    	{	uniquelist[i]=new DynIntArray(1);
	    		uniquelist[i].add(i);
		    }
		    //do the comparison
		    for(int r1=0;r1<iRows;r1++)
		    {	if(rowmask[r1])
		    	{	IValue[] row1=(IValue[])m_Table.get(r1);
       				// A row already merged into another is masked out and neither takes part nor
       				// absorbs later rows.
       				for(int r2=0;r2<iRows;r2++)
				    	if(r1!=r2 && rowmask[r2])
		        		{	IValue[] row2=(IValue[])m_Table.get(r2);
	            			boolean match=true;
				            for(int c=0;(c<iCols) && match;c++)
				            {	if(c==VarIndex)
				            		continue;
					            // Cells are compared with equals, so merging depends on how IValue
					            // defines equality.
					            match=row2[c].equals(row1[c]);
          					}
				            if(match)
					        {	rowmask[r2]=false;
					            uniquelist[r1].add(r2);
            				}
        				}
					}
		    }
	    	//count the number of rows which were not merged
		    //and thus are set in the rowmask
		  	int iNewRows=0;
		    for(int i=0;i<iRows;i++)
		    	if(rowmask[i])
		    		iNewRows++;
		    // The table is rebuilt only when some rows were merged.
		    if(iNewRows!=iRows)
		    {	//now loop through the rows again and add all those which
		    	//are set in the mask to a new DynArray. The values from the
		    	//indeces referenced in uniquelist will be added too...
		    	DynArray table=new DynArray(iNewRows);
		    	for(int r=0;r<iRows;r++)
		    	{	if(rowmask[r])
		    		{	//copy the values of the row referenced through the dimension
		    			//into the row we are currently looking at
		    			IValue[] row=(IValue[])m_Table.get(r);
		    			for(int c=0;c<iCols;c++)
		    			{	if(c==VarIndex)
			    				for(int i=1;i<uniquelist[r].length();i++)
			    				{	IValue[] otherrow=(IValue[])m_Table.get(uniquelist[r].get(i));
			    					row[c]=row[c].append(otherrow[c]);
			    				}
		    			}
		    			table.add(row);
		    		}
		    	}
		    	//finally, assign
		    	m_Table=table;
		    }
		}
		if(progress!=null)
			progress.progressEnd();
	}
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
	public void expand(IProgressListener progress)
	{	if(progress!=null)
			progress.progressStart(IProgressListener.TASKID_EXPAND);
		//split every row into all of its single-value combinations
	    int nCombs=getCombinationCount();
       	// Sized for the full count of single value rows; getCombinationCount returns an int, so
       	// very large relations can overflow it.
       	DynArray newTable=new DynArray(nCombs);
	    int iRows=m_Table.length();
	    int[] aCnt=new int[m_Header.getVariableCount()];
	    for(int r=0;r<iRows;r++)
	    {	if(progress!=null)
		    	if(!progress.progress(r, iRows))
		    		return;
	    	IValue[] row=(IValue[])m_Table.get(r);
	    	for(int c=0;c<row.length;c++)
	    		aCnt[c]=row[c].length()-1;
        	// aCnt counts down like an odometer from each cell's last index; a row with domain
        	// sizes 2 and 3 gives 6 rows, the last column changing fastest.
        	while(aCnt[0]>=0)
        	{	IValue[] newrow=new IValue[row.length];
        		for(int c=0;c<row.length;c++)
			    	newrow[c]=row[c].select(aCnt[c]);
        		newTable.add(newrow);
            	aCnt[aCnt.length-1]--;
                for(int c=aCnt.length-1;c>0 && aCnt[c]<0;c--)
                {	aCnt[c]=row[c].length()-1;
                    aCnt[c-1]--;
           		}
        	}
	    }
        // The table is replaced only after every row has been expanded.
        m_Table=newTable;
		if(progress!=null)
			progress.progressEnd();
	}
	/** Returns the number of rows in this relation.
	 * Returns the number of rows in this relation.
	 * @return The number of rows.*/
	public int getRowCount()
	{	return m_Table.length();
	}
	/** Returns the number of combinations in all rows.
	 * Returns the number of combinations in all rows. This accounts for the
	 * size of the domain(s) in each of the fields. Given some row with
	 * domains 1,2,3 (column1) a,b (column2), the number of combinations would
	 * be 3*2=6.
	 * @return The number of combinations*/
	public int getCombinationCount()
	{	int nCombs=0;
		for(int r=0;r<m_Table.length();r++)
		{	IValue[] row=(IValue[])m_Table.get(r);
			// The product per row is summed over rows; for example, rows with domains 3 by 2 and 1
			// by 4 give 6 + 4 = 10.
			int delta=1;
			for(int c=0;c<row.length;c++)
				delta*=row[c].length();
			nCombs+=delta;
		}
		return nCombs;
	}
	/** Returns a value from the relation.
	 * Returns one value from the combination at position (row, column.
	 * It is your responsibility to make sure that the indeces words
	 * as expected.
	 * @param row the row index
	 * @param column the colum index
	 * @return The value from the cell*/
	public IValue getCell(int row, int column)
	{	return ((IValue[])m_Table.get(row))[column];
	}
	public IConstraintHeader getConstraintHeader()
	{	return m_Header;
	}
	/**
	 * This relation supplies no evaluator and always returns null.
	 */
	public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
		return null;
	}
}
