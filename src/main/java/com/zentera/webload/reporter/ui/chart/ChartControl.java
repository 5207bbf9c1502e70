/*
 * Wraps an ActiveX chart control hosted through SWT OLE and exposes its automation properties and
 * methods as typed Java calls. It also relays control events to java.util.Observable observers as
 * string messages. Construction builds an OleFrame and an OleControlSite inside the parent and
 * wraps the site in an OleAutomation. It then resolves every dispatch name of the nested OleID
 * enum once and registers the shared event listener. Callers fill data by calling openData, then
 * setValue or setXValue for each series and point, then closeData, as the demo methods do; axes,
 * series, points and toolbars come back as wrapper objects around the automation the control
 * returns.
 */
package com.zentera.webload.reporter.ui.chart;

import com.zentera.webload.reporter.database.datasource.CategoryDataSource;

import java.util.Arrays;
import java.util.Map;
import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers receive one of the strings "Zoom", "Color Changed", "Pallete Changed", "Editor
 * Change", "Property Change", "Change Dirty" or "Highlighted" as the notify argument.
 */
public class ChartControl  extends Observable {

	/**
	 * export and importSettings send ordinal(), so the order here fixes the numeric code: Binary
	 * is 0, Bitmap 4, Metafile 5; reordering or inserting a constant changes what the control
	 * receives.
	 */
	public static enum FileFormat {
		Binary,
		BinaryTemplate,
		XML,
		Text,
		Bitmap,
		Metafile
	};
	
	private Logger log = LoggerFactory.getLogger(ChartControl.class);
	
	private static final String PROGID = "ChartFX.ClientServer.62";
	private static final String LICENSE = "YOUR_CHARTFX_LICENSE";
	public static final int COD_Values = 1;
	public static final int COD_XValues = 6;
	public static final int Gallery_Lines = 1;
	public static final int Gallery_Bar = 2;
	public static final int Gallery_Gantt = 20;
	public static final int Gallery_Pareto = 7;
	public static final int Gallery_Cube = 12;
	public static final int MarkerShape_None = 0;
	public static final int MarkerShape_Many = 12;
	public static final int ClearDataFlag_All_Data = 0x4000000;
	public static final int ClearDataFlag_Other = 0x8000000;
	public static final int ClearDataFlag_Data = 7;  

	/**
	 * Event type numbers used to register and dispatch the shared listener; addListeners with 0
	 * also registers the literal type 20, which the listener handles as a highlight event.
	 */
	public static final int ZOOM_EVENT = 11;
	public static final int ACTION_EVENT = 14;
	public static final int COLOR_EVENT = 21;
	
	// Range of static FileMask constants.
	// Application can define combinations of these flags for its own needs.
	public static final int FileMask_All = 65535;
	/**
	 * Masks are bit flags meant to be ORed before calling setFileMask, e.g. FileMask_Titles |
	 * FileMask_Labels is 8 | 64 = 72.
	 */
	public static final int FileMask_Titles = 8;
	public static final int FileMask_Labels = 64;
	
	/**
	 * Each constant is looked up by its exact enum name, so it must match the control's member
	 * spelling; the resolved dispatch id is stored in the constant itself and shared by every
	 * ChartControl.
	 */
	private static enum OleID {
		AllowEdit,
		Axis,
		AxisX,
		AxisY,
		AxisY2,
		BackColor,
		ClearData,
		CloseData,
		Commands,
		ConstantLines,
		ColorFromArgb,
		DataEditor,
		DataEditorObj,
		DataStyle,
		Export,
		FileMask,
		Gallery,
		Grid,
		Hidden,
		Font,
		Import,
		InsideColor, 
		MarkerShape,
		MenuBarObj,
		NSeries,
		OpenData,
		Point,
		RecalcScale, 
		Scrollable, 
		Series,
		SerLeg,
		SerLegBox, 
		SetLicenseString,
		Stripes, 
		ToolBar, 
		ToolBarObj, 
		Value, 
		XValue,
		Zoom	;
		
		public int id;
		private static boolean resolved;
		
		/**
		 * Resolves on the first call only, against whichever automation is passed first; resolved
		 * is set after the whole loop, so a missing name throws IllegalArgumentException and
		 * leaves the flag false, letting the next construction retry all names.
		 */
		public static void resolveToOleAutomation( OleAutomation auto ){   
			if( resolved ){
				return;
			}
			for( OleID oid : OleID.values() ){
				int[] ids = auto.getIDsOfNames(new String[] { oid.name() });
				if( ids == null ){
					throw new IllegalArgumentException("Name not found:"+oid );
				}
				// getIDsOfNames with a single name yields that member's id at index 0.
				oid.id = ids[0];
			}
			resolved = true;
		}
	}
	
	private OleFrame oleFrame;
	private OleControlSite oleControlSite;
	private OleAutomation auto;
	
	/**
	 * Static, so the throwaway control in createContents is built once per class load, not once
	 * per instance.
	 */
	private static boolean initialized = false;
	/**
	 * Cache for Hidden(); stays null until the first read.
	 */
	private Double hidden;
	/**
	 * Written only by the type 20 event handler, together with isHighlightOn.
	 */
	private int highlightedSeriesIndex;
	private boolean isHighlightOn;
	private OleListener listener;

	/**
	 * Replaces any layout the parent already had with a default GridLayout before the OLE frame is
	 * added.
	 */
	public ChartControl(Composite parent){
		
		GridLayout sectionLayout = new GridLayout();
		parent.setLayout(sectionLayout);
		
		createContents( parent ); 
	}
	
	
	/**
	 * On the first call in the class's lifetime, sets initialized before recursing so the nested
	 * call skips this branch, builds a full control and has its frame disposed; the outer call
	 * then builds the control that stays, overwriting oleFrame, oleControlSite and auto.
	 */
	private Composite createContents(final Composite parent) {
		if( !initialized ){
			// create a control to force initialization of ChartFX control set
			initialized = true;
			Composite shell = createContents( parent );
			shell.dispose();
		}
		
		oleFrame = new OleFrame(parent, SWT.NONE);
		oleControlSite = new OleControlSite(oleFrame, SWT.NONE, PROGID);
		oleControlSite.doVerb(OLE.OLEIVERB_SHOW);
		auto = new OleAutomation(oleControlSite);
		// Must run before setLicenseString and hookListeners, since both use the dispatch ids
		// resolved here.
		OleID.resolveToOleAutomation(auto);
		setLicenseString( LICENSE );
		
		hookListeners();
		
		return oleFrame;
	}
	
	public OleAutomation getAuto() {
		return auto;
	}


	/**
	 * One listener is created per control and kept in the field so removeListeners can pass the
	 * same object back.
	 */
	protected void hookListeners() {
		listener = new OleListener(){
			
			// Counter private to this listener: action 29448 flips it between 0 and 1, and each
			// zoom event while it is between 1 and 9 adds 2.
			private int isZoomOn;

			public void handleEvent( OleEvent oleEvent ){
				
				switch (oleEvent.type) {
					// Starting from 1, successive zoom events raise the counter to 3, 5, 7, 9 and
					// 11, notifying "Zoom" each time; the next event sees 11, resets it to 0 and
					// sets the Zoom property false. At 0, zoom events do nothing.
					case ZOOM_EVENT:
						if (isZoomOn > 0 && isZoomOn <10) {
							isZoomOn = isZoomOn+2;
							// Observable ignores notifyObservers unless setChanged was called
							// first, so every notification in this listener is preceded by it.
							setChanged();
							notifyObservers("Zoom");
						} else if (isZoomOn > 10) {
							isZoomOn = 0;
			            	auto.setProperty(OleID.Zoom.id, new Variant( false ) );	//Resets the zoom back to false
						}
						break;
					case ChartControl.COLOR_EVENT:
						setChanged();
						notifyObservers("Color Changed");
						break;
					case ChartControl.ACTION_EVENT:
						// Argument 1 carries an automation object whose ID member is looked up by
						// name on every event, because that object is not covered by OleID.
						OleAutomation val = oleEvent.arguments[1].getAutomation();
						int[] idsval = val.getIDsOfNames(new String[] { "ID" });
						Variant stype = val.getProperty(idsval[0]);
						int eventNumber = stype.getInt();
	
						log.debug("Event no. {} happened for Chart FX", eventNumber);
						
						if (eventNumber == 29521) {
							setChanged();
							notifyObservers("Pallete Changed");
						} else if (eventNumber == 29449 || eventNumber == 29443 || eventNumber == 29443 || eventNumber == 29464
								|| eventNumber == 29465 || eventNumber == 29466 || eventNumber == 29538) {
							// these actions are not reported to observers
						} else if (eventNumber == 29448) {
							// Flips 0 to 1 and 1 to 0; any odd value such as 3 also becomes 0.
							isZoomOn =( isZoomOn +1 )%2;
						} else if(eventNumber == 29455) {
							setChanged();
							notifyObservers("Editor Change");
						} else if(eventNumber == 29696) {
							setChanged();
							notifyObservers("Property Change");
						} else if(eventNumber > 29483 && eventNumber < 29504) {
							setChanged();
							notifyObservers("Property Change");
						} else {
							// Reached by every action number not matched above.
							setChanged();
							notifyObservers("Change Dirty");
						}
						break;
					// Reads dispatch id 3 of argument 1 as the series index; observers are
					// notified before isHighlightOn is toggled, so isHighlightOn() read inside an
					// observer still returns the previous state.
					case 20:
						OleAutomation sas = oleEvent.arguments[1].getAutomation();
						Variant chartSeries = sas.getProperty( 3 );
						highlightedSeriesIndex = chartSeries.getInt();
						setChanged();
						notifyObservers("Highlighted");
						if(isHighlightOn)
							isHighlightOn = false;
						else
							isHighlightOn = true;
						break;
					default:
						// Reached only by types registered through addListeners with a positive id
						// other than the four handled above.
						log.debug("\nEvent happened "+oleEvent.type +","+ oleEvent.detail +","+Arrays.deepToString(oleEvent.arguments));
				}
			}
		};
		
		addListeners( 0 );		
	}
	
	/**
	 * A positive id registers the shared listener for that event type alone; zero or a negative id
	 * registers the four default types.
	 */
	public void addListeners( int eventId ){
		if (eventId > 0 ){
			oleControlSite.addEventListener(auto, eventId, listener);
		} else {
			oleControlSite.addEventListener(auto, 20, listener);
			oleControlSite.addEventListener(auto, ZOOM_EVENT, listener);
			oleControlSite.addEventListener(auto, ACTION_EVENT, listener);
			oleControlSite.addEventListener(auto, COLOR_EVENT, listener);
		}
	}

	/**
	 * Mirrors addListeners: pass the same id that was added, since a non-positive id removes all
	 * four default types.
	 */
	public void removeListeners( int eventId ){
		if (eventId > 0 ){
			oleControlSite.removeEventListener(auto, eventId, listener);
		} else {
			oleControlSite.removeEventListener(auto, 20, listener);
			oleControlSite.removeEventListener(auto, ZOOM_EVENT, listener);
			oleControlSite.removeEventListener(auto, ACTION_EVENT, listener);
			oleControlSite.removeEventListener(auto, COLOR_EVENT, listener);
		}
	}

	public int getHighlightedSeriesIndex() {
		return highlightedSeriesIndex;
	}
		
	public boolean isHighlightOn() {
		return isHighlightOn;
	}

	/**
	 * Style selects what is being filled, e.g. COD_Values or COD_XValues; the demos call this
	 * before any setValue and pair it with closeData using the same style.
	 */
	public void openData( int style, int seriesSize, int pointSize ){
		Variant[] params = new Variant[] { 
				new Variant(style),
				new Variant(seriesSize),
				new Variant(pointSize)
		}; 
		auto.invoke(OleID.OpenData.id, params );
	}

	public void closeData( int flags ) {
		auto.invoke(OleID.CloseData.id, new Variant[]{ new Variant( flags ) } );
	}

	public void clearData( int clearFlags ){		
		Variant[] params = new Variant[] {
				new Variant( clearFlags )
		};
		auto.invoke(OleID.ClearData.id, params); 
	}
	
	/**
	 * Each component is passed as its own int argument; the control's result is read as a long and
	 * boxed.
	 */
	public Long colorFromArgb(int alpha, int red, int green, int blue) {
		Variant[] params = new Variant[] { 
				new Variant(alpha),
				new Variant(red),
				new Variant(green),
				new Variant(blue)
		};
		Variant value = auto.invoke(OleID.ColorFromArgb.id, params);
		return value.getLong();
	}

	public void recalcScale(){
		auto.invoke(OleID.RecalcScale.id);
	}
	
	public void setLicenseString( final String licenseString ) {
		auto.invoke(OleID.SetLicenseString.id, new Variant[]{ new Variant( licenseString ) });
	}

	/**
	 * Indexes are zero-based in the demos: main_other fills series 0..1 by points 0..4 after
	 * openData with 2 series and 5 points.
	 */
	public void setValue( int series, int point, double value ){
		Variant[] params = new Variant[] { 
				new Variant( series ),
				new Variant( point ),
				new Variant( value )
		}; 
		auto.setProperty(OleID.Value.id, params ); 
	}

	public double getValue( int series, int point ){
		Variant[] params = new Variant[] { 
				new Variant( series ),
				new Variant( point )
		}; 
		Variant value = auto.getProperty(OleID.Value.id, params );
		return value.getDouble();
	}

	/**
	 * Each call builds a new Axis wrapper around the automation the control returns.
	 */
	public Axis getAxis( int axisId ) {
		Variant[] params = new Variant[] {new Variant(axisId)};
		Variant value = auto.getProperty(OleID.Axis.id, params);
		return new Axis(value.getAutomation());
	}

	public Axis getAxisX() {
		Variant value = auto.getProperty(OleID.AxisX.id);
		return new Axis( value.getAutomation());
	}

	public Axis getAxisY() {
		Variant value = auto.getProperty(OleID.AxisY.id);
		return new Axis( value.getAutomation());
	}

	public void setXValue( int series, int point, double value ){
		Variant[] params = new Variant[] { 
				new Variant( series ),
				new Variant( point ),
				new Variant( value )
		}; 
		auto.setProperty(OleID.XValue.id, params ); 
	}

	public double getXValue( int series, int point ){
		Variant[] params = new Variant[] { 
				new Variant( series ),
				new Variant( point )
		}; 
		Variant value = auto.getProperty(OleID.XValue.id, params );
		return value.getDouble();
	}
		
	public void setToolBar( boolean toolBar ){
		auto.setProperty(OleID.ToolBar.id, new Variant[]{ new Variant( toolBar ) } );
	}
	
	public void setAllowEdit( boolean allowEdit ){
		auto.setProperty(OleID.AllowEdit.id, new Variant[]{ new Variant( allowEdit ) } );
	}
	
	public void setGallery( int gallery ) {
		auto.setProperty(OleID.Gallery.id, new Variant[]{ new Variant( gallery ) } );
	}

	public int getGallery() {
		Variant value = auto.getProperty(OleID.Gallery.id);
		return value.getInt();
	}
	
	public float getBackColor() {
		return auto.getProperty(OleID.BackColor.id).getFloat();
		
	}
	

	public int getDataStyle() {
		Variant value = auto.getProperty(OleID.DataStyle.id);
		return value.getInt();
	}
	

	public void setDataStyle( int gallery ) {
		auto.setProperty(OleID.DataStyle.id, new Variant[]{ new Variant( gallery ) } );
	}

	public SeriesAttributes getSeries( int series ){
		Variant value = auto.getProperty( OleID.Series.id, new Variant[]{ new Variant( series ) } );
		return new SeriesAttributes( value.getAutomation() );
	}

	public PointAttributes getPoint( int s, int p ){
		Variant value = auto.getProperty( OleID.Point.id, new Variant[]{ new Variant( s ), new Variant( p ) } );
		return new PointAttributes( value.getAutomation() );
	}

	/**
	 * Without an index the whole collection is wrapped; the overload below passes an index and
	 * wraps a single line.
	 */
	public ConstantLineCollection getConstantLines() {
		Variant value = auto.getProperty(OleID.ConstantLines.id);
		return new ConstantLineCollection( value.getAutomation());		
	}

	public ConstantLine getConstantLines(int index) {
		Variant value = auto.getProperty(OleID.ConstantLines.id, new Variant[]{ new Variant( index ) });
		return new ConstantLine(value.getAutomation());
	}

	public Stripe getStripes(int index) {
		Variant value = auto.getProperty(OleID.Stripes.id, new Variant[]{ new Variant( index ) });
		return new Stripe(value.getAutomation());
	}

	/**
	 * Returns the raw automation; ChartFont can wrap it for typed access to Size.
	 */
	public OleAutomation getFont() {
		Variant value = auto.getProperty(OleID.Font.id);
		OleAutomation font = value.getAutomation();
		return font;
	}

	public CommandBar getCommands() {
		Variant value = auto.getProperty(OleID.Commands.id);
		return new CommandBar( value.getAutomation());
	}

	public ToolBar getToolBarObj() {
		Variant value = auto.getProperty(OleID.ToolBarObj.id);
		return new ToolBar(value.getAutomation());
	}

	public void setFileMask(int mask) {
		Variant[] param = new Variant[] { new Variant( mask ) };
		auto.setProperty( OleID.FileMask.id, param );
	}

	/**
	 * The first call reads the property and caches it; later calls return the cached value even if
	 * the control changes, and nothing in this class resets the cache.
	 */
	public Double Hidden() {
		if (hidden == null) { //Not every time call to back end 
			Variant value = auto.getProperty(OleID.Hidden.id);
			hidden = value.getDouble();
		}
		return hidden;
	}
	
	public void setMarkerShape(int markerStep ) {
		auto.setProperty(OleID.MarkerShape.id, new Variant[]{ new Variant( markerStep ) } );
	}
	
	public void setGrid(int linePosition) {
		auto.setProperty(OleID.Grid.id, new Variant[]{ new Variant( linePosition ) });
	}
	
	public void setDataEditor(boolean dataEditor) {
		auto.setProperty(OleID.DataEditor.id, new Variant[]{ new Variant (dataEditor) } );
	}
	
	public DataEditor getDataEditorObj() {
		Variant value = auto.getProperty(OleID.DataEditorObj.id);
		return new DataEditor(value.getAutomation());
	}
	
	public void setScrollable(boolean scrollable) {
		auto.setProperty(OleID.Scrollable.id, new Variant[]{ new Variant( scrollable ) });
	}
	
	public boolean isDataEditor() {
		Variant value = auto.getProperty(OleID.DataEditor.id);
		return value.getBoolean();
	}
	
	public boolean isSerLegBox() {
		Variant value = auto.getProperty(OleID.SerLegBox.id);
		return value.getBoolean();
	}
	
	public void setSerLegBox(boolean serLegBox) {
		auto.setProperty(OleID.SerLegBox.id, new Variant[]{ new Variant (serLegBox) });
	}
	
	public void setSerLeg(int i, String label) {
		auto.setProperty(OleID.SerLeg.id, new Variant[]{ new Variant(i), new Variant( label )});
	}
	
	public String getSerLeg(int i) {
		Variant value = auto.getProperty(OleID.SerLeg.id, new Variant[]{ new Variant(i)});
		return value.getString();
	}
	
	
	public int getNumSeries() {
		Variant value = auto.getProperty(OleID.NSeries.id);
		return value.getInt();
	}

	/**
	 * Sends the enum ordinal as the format code, e.g. FileFormat.Bitmap becomes 4, followed by the
	 * target file name.
	 */
	public void export(FileFormat format, String name){
		Variant[] params = new Variant[] {
			new Variant(format.ordinal() ),
			new Variant(name)
		};
		auto.invoke(OleID.Export.id, params );
	}

	public void importSettings( FileFormat format, String fileName ) {
		auto.invoke(OleID.Import.id, new Variant[]{
				new Variant( format.ordinal() ),
				new Variant( fileName )
		});
	}

	/**
	 * Releases the automation first; the frame and site are each checked because disposing the
	 * frame also disposes its child site.
	 */
	public void dispose() {
	   	if (auto != null)
        	auto.dispose();	
	   	if( !oleFrame.isDisposed() ){
	   		oleFrame.dispose();
	   	}
	   	if( !oleControlSite.isDisposed() ){
	   		oleControlSite.dispose();
	   	}
	}
	
	/**
	 * Standalone demo: each of 3 series gets a random walk of 10 points, starting in [0,1) and
	 * adding a value in [-0.5,0.5) per step, then series 1 and 2 are labelled and the chart is
	 * exported in three formats.
	 */
	public static void OLD_main(String[] args){
		
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(600, 400);
		FillLayout layout = new FillLayout();
		shell.setLayout(layout);
		
		ChartControl chart = new ChartControl( shell );
	    chart.setGallery(COD_Values);

	    int SERIES = 3, POINTS = 10;
	    
		Axis axis = chart.getAxis(3);
		axis.setVisible(true);
		// Both value and X-value passes are opened, but only Y values are written before both are
		// closed.
		chart.openData( COD_Values, SERIES, POINTS );
		chart.openData( COD_XValues, SERIES, POINTS );
		for( int i = 0; i < SERIES; i++ ){
			double d = Math.random();
			for (int j = 0; j < POINTS; j++) {
				chart.setValue( i, j, d );
				d += Math.random() - 0.5;
			}
		}
		chart.closeData(COD_Values);
		chart.closeData(COD_XValues);
	    chart.setSerLeg(1,"My First Series");
		chart.setSerLeg(2,"My second ser");

	    chart.getSerLeg(1);
	    
	    chart.setSerLegBox(true);
	    chart.setDataEditor(true);
	    chart.setToolBar(true);
		
		System.out.println("Number of series is :"+chart.getNumSeries());
		shell.open();
		chart.export(FileFormat.Bitmap, "C:\\test.bmp");
		chart.export(FileFormat.Metafile, "C:\\test.emf");
		chart.export(FileFormat.XML, "c:\\test.xml");

		// Runs the SWT event loop until the shell closes, then disposes the chart before the
		// display.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		chart.dispose();
		display.dispose();
	}
	
	/**
	 * Demo fed by a CategoryDataSource: series and categories use the indexes the source assigns,
	 * and its maps then supply legend texts and X-axis labels by those same indexes.
	 */
	public static void main(String[] args){
		
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(600, 400);
		FillLayout layout = new FillLayout();
		shell.setLayout(layout);
		
		ChartControl chart = new ChartControl( shell );
	    
		CategoryDataSource cts = new CategoryDataSource();
		cts.addDataItem("Load Size", "Session1", "Load Size", 23.2, "None");
		cts.addDataItem("Hits", "Session1", "Hits", 25.2, "None");

		cts.addDataItem("Load Size", "Session2", "Load Size", 33.2, "None");
		cts.addDataItem("Pages", "Session2", "Pages", 21.2, "None");

		cts.addDataItem("Load Size", "Session3", "Load Size", 3.2, "None");
		cts.addDataItem("Pages", "Session3", "Pages", 22.2, "None");

		chart.openData( ChartControl.COD_Values, cts.getNumberOfSeries(), cts.getCategoryCount());
		for (int s = 0; s < cts.getNumberOfSeries(); s++) {
			for (int c = 0; c < cts.getCategoryCount(); c++) {
				Double val = cts.getDataItemByIndex(s,c);
				System.out.println("Setting "+s+","+c+" :"+val);
				// A null from getDataItemByIndex leaves that cell unwritten.
				if (val!= null)
					chart.setValue(s, c, val);
			}
		}
		chart.closeData(ChartControl.COD_Values);
		
		for (Map.Entry<String, Integer> entry : cts.getSeriesMap().entrySet())
			chart.setSerLeg(entry.getValue(), entry.getKey());

		for (Map.Entry<String, Integer> entry : cts.getCategoryMap().entrySet())
			chart.getAxisX().setLabel(entry.getValue(), entry.getKey());

		chart.setSerLegBox(true);
		chart.setDataEditor(true);
		chart.setToolBar(true);
		
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		chart.dispose();
		display.dispose();
	}
	
	/**
	 * Demo with hard-coded data for 2 series by 5 points, with X-axis labels set by point index
	 * while data is still open.
	 */
	public static void main_other(String[] args){
		
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(600, 400);
		FillLayout layout = new FillLayout();
		shell.setLayout(layout);
		
		ChartControl chart = new ChartControl( shell );
	    
		chart.openData( COD_Values, 2,5 );
		
		chart.setValue(0, 0, 42.2);
		chart.setValue(0, 1, 22.4);
		chart.setValue(0, 2, 52.2);
		chart.setValue(0, 3, 25.2);
		chart.setValue(0, 4, 32.2);		
		chart.setValue(1, 0, 42.1);
		chart.setValue(1, 1, 25.4);
		chart.setValue(1, 2, 53.6);
		chart.setValue(1, 3, 25.4);
		chart.setValue(1, 4, 35.2);
		
		String[] labels = { "Load Size", "Throughput", "Pages", "Hits", "TPS" };
		for(int i = 0; i < labels.length; i++)
			chart.getAxisX().setLabel(i, labels[i] );
		
		chart.closeData(COD_Values);
		chart.setSerLeg(0,"Session 1");
		chart.setSerLeg(1,"Session 2");
		chart.setSerLegBox(true);
		chart.setDataEditor(true);
		chart.setToolBar(true);
		
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		chart.dispose();
		display.dispose();
	}
}
