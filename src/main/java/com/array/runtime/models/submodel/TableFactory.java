/*
 * Builds table and linear constraints on a MappedModel that bind a matched variable to its mirror
 * under a boolean control. createReference can compile a condition into a boolean link with
 * createTblFromExpr. It then makes a control link that is the AND of that condition and the
 * available controller variables, and adds the controlled equality from createEquality. Tables are
 * built as rows of value sets, filtered per column by initial state in addRow, transposed by
 * createTable and registered with a header of global variable indices.
 */
package com.array.runtime.models.submodel;

import com.array.runtime.IElement;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.Column;
import com.array.runtime.models.base.ElemInterval;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.base.Relation;
import com.array.runtime.models.base.VByte;
import com.array.runtime.models.base.VEnum;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.base.VInterval;
import com.array.runtime.models.base.Variable;
import com.array.runtime.models.linear.LinearRelationFactory;
import com.array.runtime.models.linear.Part;
import com.array.shared.DynIntArray;
import com.array.shared.ParserHelp;
import com.array.shared.rpn.Operand;
import com.array.shared.rpn.Parser;
import com.array.shared.rpn.StackEvaluator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TableFactory
{
	/**
	 * Cell values for boolean truth tables. The tautology holds both 0 and 1, so it acts as a
	 * don't-care cell.
	 */
	public static IValue g_BoolTrue=new VByte("1");
	public static IValue g_BoolFalse=new VByte("0");
	
	/**
	 * Index forms of true and false, used for the controller column in createEquality.
	 */
	public static IValue g_BoolTrueIndex=new VInteger(new int[]{1});
	public static IValue g_BoolFalseIndex=new VInteger(new int[]{0});
	public static IValue g_BoolTautology=new VByte("0,1");
	
	public static IValue g_IntvZero=new VInterval("0");
	
	/**
	 * Compiles condition into a truth table over the variables it names, with iResVar as the last
	 * column. iResVar is true on a combination exactly when the expression is non-zero there.
	 * Throws on a null or empty condition and on interval variables.
	 */
	public static Relation createTblFromExpr(MappedModel target,int iAnyVarInThis,int iAnyVarInThat,int iResVar, String condition)
	{
		if (condition==null || condition.equals("")) 
			throw new RuntimeException("Expression is empty - no point in creating a table!");

		InstancedModel thismodel=target.getInstancedModelForVariable(iAnyVarInThis);
		InstancedModel matchmodel=target.getInstancedModelForVariable(iAnyVarInThat);
		
		Parser p=new Parser();
		Operand[] ops=p.parse(condition);
		StackEvaluator eval=new StackEvaluator(ops);
		
		HashSet<String> conditionvars=new HashSet<String>();
		
		for (int i=0;i<ops.length;i++)
		{
			// variable operands only
			if (ops[i].getType()!=Operand.TYPE_VAR) continue;
			
			boolean varExists=false;
			
			// A name prefixed with "'$'." is looked up, without those four characters, in the
			// model holding iAnyVarInThis; other names are looked up in the model holding
			// iAnyVarInThat. Names found in neither get their own name set as elements and no
			// header column.
			if (ops[i].getVarName().startsWith("'$'."))
				varExists=(thismodel.source.getVariableIndex(ops[i].getVarName().substring(4))>=0);
			else
				varExists=(matchmodel.source.getVariableIndex(ops[i].getVarName())>=0);
			
			if (varExists)
				conditionvars.add(ops[i].getVarName());
			else
				ops[i].setElements(ops[i].getVarName());
		}
		
		int v=0;
		// Column order follows HashSet iteration, with the result variable appended last. Adding
		// the model offset turns a local index into a global one.
		int[] header=new int[conditionvars.size()+1];
		String[] headervars=new String[conditionvars.size()+1];
		
		for (Iterator<String> it=conditionvars.iterator();it.hasNext();)
		{
			headervars[v]=it.next();
			if (headervars[v].startsWith("'$'."))
				header[v]=thismodel.offset+thismodel.source.getVariableIndex(headervars[v].substring(4));
			else			
				header[v]=matchmodel.offset+matchmodel.source.getVariableIndex(headervars[v]);
			v++;
		}
		headervars[v]=target.getVariable(iResVar).getName();
		header[v++]=iResVar;
		
		IState[] tsv=new IState[header.length];
		IValue[] domains=new IValue[header.length];
		
		int worstcasecombs=1;
		v=0;
		
		for (int i=0;i<conditionvars.size();i++) 
		{
			IVariable var=target.getVariable(header[i]);
			if (var.isInterval())
				throw new RuntimeException("Intervals are not supported in conditions: "+condition+" ("+var+")");			
			
			IValue domain=var.getDomain();
			tsv[v]=var.getInitialState();
			domains[v++]=domain;
			worstcasecombs*=domain.length();
		}
		tsv[v]=target.getVariable(iResVar).getInitialState();
		domains[v++]=target.getVariable(iResVar).getDomain();
		
		ArrayList<IValue[]> rows=new ArrayList<IValue[]>();
		
		// One counter per condition variable, each indexing a domain value; permutate2 runs until
		// every combination has been visited.
		int[] counters=new int[conditionvars.size()];
		while (permutate2(counters, headervars, header,domains,tsv, ops, eval, rows));
				
		rows=compress(rows);		
		Relation tbl=createTable(rows);			
				
		target.addConstraint(tbl,new GenericConstraintHeader(header));		
		return tbl;
	}

	
	/**
	 * For each column in turn, rows agreeing on all other columns merge into the first of them,
	 * whose cell becomes the append of theirs. Example: [0,T],[1,T],[2,F] becomes [{0,1},T],[2,F]
	 * on column 0. Kept row arrays change in place. get(0) throws on an empty list.
	 */
	public static ArrayList<IValue[]> compress(ArrayList<IValue[]> oldtable)
	{
		int iCols=oldtable.get(0).length;
		
		for (int VarIndex=0;VarIndex<iCols;VarIndex++)
		{
			int iRows=oldtable.size();
			boolean[] rowmask=new boolean[iRows];
			for (int i=0;i<iRows;i++) rowmask[i]=true;
	
			DynIntArray[] uniquelist=new DynIntArray[iRows];			
			
			for (int i=0;i<iRows;i++) 
			{
				uniquelist[i]=new DynIntArray(1);	
				uniquelist[i].add(i);
			}
					
			for (int r1=0;r1<iRows;r1++)
			{
				if (!rowmask[r1]) continue;
				
				IValue[] row1=oldtable.get(r1);
				
				for (int r2=0;r2<iRows;r2++)
				{
					if (r1==r2 || !rowmask[r2]) continue;
					
					IValue[] row2=oldtable.get(r2);
					
					boolean match=true;
					
					for (int c=0;c<iCols&&match;c++)
					{
						if (c==VarIndex) continue;
						match=row2[c].equals(row1[c]);
					}
					
					if (match) 
					{
						rowmask[r2]=false;
						uniquelist[r1].add(r2);						
					}
				}			
			}
			
			int iNewRows=0;
			for (int i=0;i<iRows;i++) if (rowmask[i]) iNewRows++;
			
			if (iNewRows==iRows) continue;		
	
			ArrayList<IValue[]> table=new ArrayList<IValue[]>(iNewRows);
			
			for (int r=0;r<iRows;r++)
			{
				if (!rowmask[r]) continue;
				IValue[] row=oldtable.get(r);
				
				for (int c=0;c<iCols;c++)
				{
					if (c!=VarIndex) continue;
					
					for (int i=1;i<uniquelist[r].length();i++)
					{
						IValue[] otherrow=oldtable.get(uniquelist[r].get(i));
						row[c]=row[c].append(otherrow[c]);
					}
				}		
				
				table.add(row);
			}
			oldtable=table;
		}		
		return oldtable;
	}

	static Relation createTable(ArrayList<IValue[]> rows)
	{
		// Transposes rows into columns, taking every row to have the first row's length.
		Column[] cols=new Column[rows.get(0).length];
		
		for (int c=0;c<cols.length;c++)
		{
			IValue[] col=new IValue[rows.size()];
			for (int r=0;r<rows.size();r++) col[r]=rows.get(r)[c];						
			cols[c]=new Column(col);
		}
		return new Relation(-1,null,null,cols);
	}
	
	/**
	 * Records one combination, then advances counters like an odometer with index 0 fastest. Sizes
	 * 2 and 3 give (0,0),(1,0),(0,1),(1,1),(0,2),(1,2), and the carry out of the last counter
	 * returns false. The row is added before incrementing, so the final combination is kept.
	 */
	private static boolean permutate2(int[] counters, String[] headervars,int[] header, IValue[] domains,IState[] tsv, Operand[] ops, 
			StackEvaluator eval,ArrayList<IValue[]> rows)
	{		
		boolean bContradiction=false;
		
		//update value in the token operands
		for (int o=0;!bContradiction&&o<ops.length;o++)
		{
			if (ops[o].getType()!=Operand.TYPE_VAR) continue;
			
			for (int j=0;!bContradiction&&j<headervars.length;j++)
			{
				if (!headervars[j].equals(ops[o].getVarName())) continue;
				
				// An index the initial state marks illegal makes this combination a contradiction,
				// and no row is written.
				if (tsv[j].getByteArray()[counters[j]]==0)
					bContradiction=true;
		
				// Enumerated values give 1.0 when the wrapped element is among the operand's
				// elements, else 0.0. Other domains give their numeric value.
				if (domains[j] instanceof VEnum)
					ops[o].setValue(ops[o].getElements().indexOf(ParserHelp.wrap(domains[j].getString(counters[j])))>=0?1.0:0.0);					
				else
					ops[o].setValue(domains[j].getDouble(counters[j]));
				break;
			}
		}
		
		if (!bContradiction)
		{
			IValue[] row=new IValue[header.length];
			
			for (int j=0;j<row.length-1;j++)
				row[j]=new VInteger(new int[]{counters[j]});
				
			// With no operands the result is always true.
			row[row.length-1]=(ops.length==0||eval.evaluate()!=0.0f)?g_BoolTrue:g_BoolFalse;			
				
			rows.add(row);
		}
		
		//increment the index
		for (int i=0;i<counters.length;i++)
		{
			counters[i]++;
			if (counters[i]==domains[i].length())
			{
				if (i==counters.length-1) return false;
				else counters[i]=0;
			}
			else break;
		}
		
		//return true if there are variables (so we're not stuck in an infinite loop)
		return ops.length>0 && counters.length>0; 
	}

	/**
	 * The model for iMatchVar must exist. A missing model for iAnyVarInThis only drops its
	 * controller from the AND.
	 */
	public static void createReference(MappedModel target,int iAnyVarInThis,int iMatchVar,int iMatchMirror,String condition,boolean bResource)
	{		
		int iConditionVar=-1;
		
		if (condition!=null&&!condition.equals(""))
		{
			iConditionVar=createBooleanLink(target,"REFERENCE CONDITION: "+condition+" {$"+
					target.getVariable(iAnyVarInThis).getName()+"} {"+
					target.getVariable(iMatchMirror).getName()+"} = {"+
					target.getVariable(iMatchVar).getName()+"}");
			
			TableFactory.createTblFromExpr(target,iAnyVarInThis,iMatchVar,iConditionVar,condition);
		}
		
		int iAndVar=TableFactory.createBooleanLink(target,"REFERENCE CTRL: {"+target.getVariable(iMatchMirror).getName()+"} = {"+target.getVariable(iMatchVar).getName()+"}");
		
		InstancedModel thismodel=target.getInstancedModelForVariable(iAnyVarInThis);
		InstancedModel matchmodel=target.getInstancedModelForVariable(iMatchVar);
		
		int ctrl_match=matchmodel.controller;
		int ctrl_this=-1;
		if (thismodel!=null) ctrl_this=thismodel.controller;
		
		boolean bCondition=(iConditionVar>=0);
		boolean bCtrl1=(ctrl_this>=0);
		boolean bCtrl2=(ctrl_match>=0);
		
		int v=0;
		// iAndVar plus each present input; no condition and both controllers gives a length of 3.
		int[] header=new int[((iConditionVar>=0)?1:0)+((ctrl_match>=0)?1:0)+((ctrl_this>=0)?1:0)+1];

		IState[] tsv=new IState[header.length];
		IValue[] domains=new IValue[header.length];

		
		header[v]=iAndVar;
		tsv[v]=target.getVariable(iAndVar).getInitialState();
		domains[v++]=target.getVariable(iAndVar).getDomain();
		
		if (bCondition) 
		{
			IVariable var=target.getVariable(iConditionVar);
			header[v]=iConditionVar;
			tsv[v]=var.getInitialState();
			domains[v++]=var.getDomain();
		}
		
		if (bCtrl1)
		{
			IVariable var=target.getVariable(ctrl_this);
			
			header[v]=ctrl_this;
			tsv[v]=var.getInitialState();
			domains[v++]=var.getDomain();
		}
		
		if (bCtrl2)
		{
			IVariable var=target.getVariable(ctrl_match);
	
			header[v]=ctrl_match;
			tsv[v]=var.getInitialState();
			domains[v++]=var.getDomain();
		}
		
		// iAndVar becomes true only when every other header variable is true, and it then controls
		// the equality.
		TableFactory.createAndRelation(target,header,tsv);
		//Create equality table (with ctrl and with don't care)		
		TableFactory.createEquality(target,iMatchVar,iMatchMirror,iAndVar,bResource);
	}
	
	/**
	 * Appends a boolean link, so its index is the variable count before adding; both values start
	 * legal.
	 */
	public static int createBooleanLink(MappedModel target, String comment)
	{
		int varno=target.getVariableCount();		
		String[] name=new String[]{"Link","CON","$"+varno};
		String[] expl=new String[]{"","",comment};
		IVariable resvar=new Variable(varno,name,IVariable.VTYPE_LINK,IVariable.IOTYPE_INPUT,expl,g_BoolTautology,new String[]{"",""},new VByte(new byte[]{1,1}));
		target.addVariable(resvar);
		return varno;
	}
	
	/**
	 * An interval match gets a linear equality that holds only while iController is on. A discrete
	 * match gets one row per domain index, paired with the mirror's equal value, plus an off row
	 * leaving both free. The force flag pins the mirror to zero in the off row.
	 */
	public static void createEquality(MappedModel target,int iMatchVar,int iMatchMirror,int iController,boolean bForceMirrorZeroWhenCtrlIsOff)
	{
		IVariable matchVar=target.getVariable(iMatchVar);
		IVariable mirrorVar=target.getVariable(iMatchMirror);
	
		//Create the equality table
		if (target.getVariable(iMatchVar).isInterval())
		{
			//Create a transfer constraint
			LinearRelationFactory factory=new LinearRelationFactory();
			factory.add(0,new Part(1.0,matchVar));
			factory.add(1,new Part(1.0,mirrorVar));
			factory.setOperator(LinearRelationFactory.OP_EQ);
			factory.compileDontAdd(target);
			
			target.addConstraint(new ControlledConstraint(iController, factory.getCompiledConstraint()),new ControlledConstraintHeader(0,iController,factory.getCompiledHeader()));		
			
			if (bForceMirrorZeroWhenCtrlIsOff)
			{
				int[] header=new int[]{iController,iMatchMirror};
				ArrayList<IValue[]> rows=new ArrayList<IValue[]>();		
				
				IState[] tsv=new IState[]{new VByte(new byte[]{1,1}),mirrorVar.getInitialState()};
				addRow(rows,tsv,new IValue[]{g_BoolTrueIndex,		getIndices(mirrorVar.getDomain(),false)});
				addRow(rows,tsv,new IValue[]{g_BoolFalseIndex,	getIndices(mirrorVar.getDomain(),true)	});
				
				Relation tbl=createTable(rows);
				target.addConstraint(tbl,new GenericConstraintHeader(header));
			}		
		}
		else
		{
			int[] header=new int[]{iController,iMatchVar,iMatchMirror};
					
			IState[] tsv=new IState[]{new VByte(new byte[]{1,1}),matchVar.getInitialState(),	mirrorVar.getInitialState()};
					
			ArrayList<IValue[]> rows=new ArrayList<IValue[]>();					
		
			int domainlen=matchVar.getDomain().length();
			for (int p=0;p<domainlen;p++) 
			{
				IValue v0=new VInteger(new int[]{p});
				
				IValue v1;
				// An interval mirror gets the point interval [d,d]. A discrete mirror gets the
				// index of the same element in its own domain.
				if (mirrorVar.isInterval())
				{
					double d=matchVar.getDomain().getDouble(p);
					
					ElemInterval[] subs=new ElemInterval[1];
					subs[0]=new ElemInterval(IElement.OP_CLOSED,d,IElement.OP_CLOSED,d);					
					v1=new VInterval(subs);
				}
				else
				{				
					v1=new VInteger(new int[]{mirrorVar.getDomain().indexOf(matchVar.getDomain().getElement(p))});
				}
				
				addRow(rows,tsv,new IValue[]{g_BoolTrueIndex,		v0,v1	});
			}
			
			IValue matchIndices=getIndices(matchVar.getDomain(),false);
			IValue mirrorIndices=getIndices(mirrorVar.getDomain(),bForceMirrorZeroWhenCtrlIsOff);
			
			addRow(rows,tsv,new IValue[]{g_BoolFalseIndex,	matchIndices,mirrorIndices});
			Relation tbl=createTable(rows);
			target.addConstraint(tbl,new GenericConstraintHeader(header));
		}
	}
	
	
	/**
	 * header[0] is the result. For inputs a and b the rows are [F,F,*],[F,*,F],[T,T,T], with * the
	 * tautology, so the result is true only when all inputs are.
	 */
	public static Relation createAndRelation(MappedModel target,int[] header, IState[] tsv)
	{
		ArrayList<IValue[]> rows=new ArrayList<IValue[]>();		

		for (int r=0;r<header.length-1;r++)
		{
			IValue[] row=new IValue[header.length];
			row[0]=g_BoolFalse;
			for (int c=0;c<row.length-1;c++) row[c+1]=(r==c)?g_BoolFalse:g_BoolTautology;
			addRow(rows,tsv,row);
		}
		
		IValue[] row=new IValue[header.length];
		for (int c=0;c<row.length;c++) row[c]=g_BoolTrue;				
		addRow(rows,tsv,row);

		Relation tbl=createTable(rows);
		target.addConstraint(tbl,new GenericConstraintHeader(header));
		return tbl;
	}
	
	/**
	 * A cell left empty after masking can never hold, so the row is dropped. Null cells are
	 * skipped without advancing the column.
	 */
	private static void addRow(ArrayList<IValue[]> rows,IState[] tsv,IValue[] columns)
	{
		int j=0;
		IValue[] row=new IValue[columns.length];
		for (IValue col:columns) 
		{
			if (col==null) continue;			
			col=getIndicesMasked(col,tsv[j]);
			if (col.length()==0) return;
			row[j++]=col;
		}
		rows.add(row);
	}
	
	private static IValue getIndicesMasked(IValue v,IState tsv)
	{
		if (tsv.isIllegal()) return v;
		
		if (v instanceof VInterval) return v.intersection((IValue)tsv);
		
		// Keeps indices with a non-zero state byte, so {0,2} with bytes {1,1,0} becomes {0}. The
		// original object is returned when nothing is removed.
		DynIntArray legalindices=new DynIntArray(tsv.length());
		
		for (int i=0;i<v.length();i++)
		{
			int idx=v.getInt(i);
			if (tsv.getByteArray()[idx]!=0) legalindices.add(idx);
		}
		
		if (legalindices.length()==v.length()) return v;
		
		int[] indices=new int[legalindices.length()];
		for (int i=0;i<indices.length;i++) indices[i]=legalindices.get(i);
		
		return new VInteger(indices);
	}
	
	/**
	 * Returns every index of a discrete domain or the whole interval domain. With forceZero it
	 * returns only the index of value 0, or the zero interval.
	 */
	private static IValue getIndices(IValue domain,boolean forceZero)
	{
		if (domain instanceof VInterval)
		{
			if (forceZero) return g_IntvZero;
			return domain;
		}			
		else
		{
			if (forceZero) return new VInteger(new int[]{domain.indexOf(0)});
			else return new VInteger(domain.getIndices(domain));
		}
	}
	
}
