/*
 * Wraps the OLE automation object of a chart axis, turning each getter and setter into a property
 * read or write by dispatch id. The constructor resolves the id of every name in the nested enum
 * against the given object, and each later call uses the id cached on its enum constant. Nested
 * objects come back wrapped in ValueFormat, SectionCollection or Sections, while the title comes
 * back as a raw automation object. close disposes the wrapped object, after which the other
 * methods should not be called.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class Axis {
	
	//Auto options
	public static final int AxisPosition_Near=0;
	public static final int AxisPosition_Far=2;

	// Dispatch ids are resolved once by name and shared by all instances
	private enum AxisAttOleId {
		AdjustScale, AutoScale, FirstLabel, 
		ForceZero, LabelAngle, LabelsFormat, max, min, PixPerUnit, 
		Position, ResetScale, Sections, SetScrollView, Title, Visible,//special Title OleAuto
		Style, Step, Label, KeyLabel;//special  Style,Step,Label,KeyLabel

		private static boolean resolved ;
		/**
		 * Stays 0 until resolveToOleAutomation succeeds, so calls made before any construction use
		 * id 0.
		 */
		protected int id;
		
		public static void resolveToOleAutomation(OleAutomation auto){
			// The flag is static, so only the first automation object passed in is queried, and
			// later instances reuse its ids.
			if(resolved)return;
	        for (AxisAttOleId oleID:values()){
	        	// One name is looked up per call, so ids[0] is the dispatch id for that name.
	        	int[] ids = auto.getIDsOfNames(new String[]{oleID.name()});
	            // An unknown name throws before resolved is set, so the next construction retries
	            // every name from the start.
	            if (ids == null) {
	                throw new IllegalArgumentException("Name not found:"+oleID);
	            }
	            oleID.id=ids[0];
	        }
			resolved=true;
		}
	}
	private final OleAutomation auto;
	 
	public OleAutomation getAutomation(){
		return auto;
	}
	public Axis(OleAutomation axis) {
		auto=axis;
		AxisAttOleId.resolveToOleAutomation(auto);
	}

	
	//verbs
	/**
	 * Adjusts the current scale.
	 */
	public void adjustScale() {
		// The action is triggered by writing the property, with an integer 0 as the value sent.
		auto.setProperty(AxisAttOleId.AdjustScale.id, new Variant(0));
	}
	
	//getters
	public double getMax(){
		Variant v = auto.getProperty(AxisAttOleId.max.id);
		return v.getDouble();
	}
	public double getMin(){
		Variant v = auto.getProperty(AxisAttOleId.min.id);
		return v.getDouble();
	}
	//attributes object
	public ValueFormat getLabelsFormat(){
		Variant v = auto.getProperty(AxisAttOleId.LabelsFormat.id);
		return new ValueFormat(v.getAutomation());
	}
	public SectionCollection getSections(){
		Variant v = auto.getProperty(AxisAttOleId.Sections.id);
		SectionCollection sc=new SectionCollection(v.getAutomation());
		return sc;
	}
	public Sections getSections(int iSection){
		// This is an indexed property read: the section index is the argument, and it returns one
		// section instead of the whole collection.
		Variant v = auto.getProperty(AxisAttOleId.Sections.id,new Variant[]{new Variant(iSection)});
		return new Sections(v.getAutomation());
	}
	public OleAutomation getTitle(){
		Variant vTitle = auto.getProperty(AxisAttOleId.Title.id);
		OleAutomation _title=vTitle.getAutomation();
		return _title;
	}
	
	//setters
	public void setAutoScale(boolean bAutoscale){
		auto.setProperty(AxisAttOleId.AutoScale.id, new Variant(bAutoscale));
	}
	public void setFirstLabel(double _dblFirstLabel){
		auto.setProperty(AxisAttOleId.FirstLabel.id, new Variant(_dblFirstLabel));
	}
	public double getStep(){
		Variant v = auto.getProperty(AxisAttOleId.Step.id);
		return v.getDouble();
	}
	public void setStep(double _dblStep){
		auto.setProperty(AxisAttOleId.Step.id, new Variant(_dblStep));
	}
	public void setForceZero(boolean _forceZero){
		auto.setProperty(AxisAttOleId.ForceZero.id, new Variant(_forceZero));
	}	
	public boolean isForceZero(){
		Variant v = auto.getProperty(AxisAttOleId.ForceZero.id);
		return v.getBoolean();
	}
	public void setLabel(int index,String label){
		// The index and the text travel together as the argument array, which sets the label at
		// that position.
		auto.setProperty(AxisAttOleId.Label.id, new Variant[] {new Variant(index), new Variant(label)} );
	}
	public void setKeyLabel(int index,String label){
		auto.setProperty(AxisAttOleId.KeyLabel.id, new Variant[] {new Variant(index), new Variant(label)} );
	}
	public String getLabel(int index){
		// The variant's type code is printed to standard output before it is converted to a
		// string.
		Variant v = auto.getProperty(AxisAttOleId.Label.id, new Variant[]{new Variant(index)});
		System.out.println(v.getType());
		return v.getString();
	}
	public void setLabelAngle(int val){
		auto.setProperty(AxisAttOleId.LabelAngle.id, new Variant(val));
	}
	public double getPixPerUnit(){
		Variant v = auto.getProperty(AxisAttOleId.PixPerUnit.id);
		return v.getDouble();
	}
	public void setPixPerUnit(double val){
		auto.setProperty(AxisAttOleId.PixPerUnit.id, new Variant(val));
	}
	public void setMax(double _dblMax){
		auto.setProperty(AxisAttOleId.max.id, new Variant(_dblMax));
	}
	public void setMin(double _dblMin){
		auto.setProperty(AxisAttOleId.min.id, new Variant(_dblMin));
	}
	public void setPosition(int _Position){
		auto.setProperty(AxisAttOleId.Position.id, new Variant(_Position));
	}		
	public void setStyle(int style){
		// The style is wrapped in a one-element array, unlike the other setters, which pass a
		// single Variant.
		auto.setProperty(AxisAttOleId.Style.id,new Variant[] {new Variant(style)});
	}
	public void setVisible(boolean _bVisible){
		auto.setProperty(AxisAttOleId.Visible.id, new Variant(_bVisible));
	}
	public void close(){
		auto.dispose();
		}
}
