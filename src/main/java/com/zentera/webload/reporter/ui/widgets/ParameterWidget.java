/*
 * Shows a report template's parameters in a three-column table (name, value, description), with an
 * edit button below it, inside a form built with the given FormToolkit. createContents must run
 * first, because it creates the viewer and the button that updateTemplate and refresh use.
 * updateTemplate then hands the template's parameter list to the viewer: the content provider
 * turns the list into rows, and the label provider renders each column. Double-clicking a row, or
 * pressing the button with a row selected, opens AddParameterDialog on that parameter. The button
 * starts disabled and is enabled by the first selection change.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.ui.dialogs.parameters.AddParameterDialog;

import java.util.List;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("unchecked")
public class ParameterWidget
{
    private TableViewer tableViewer;

    private Table parameterTable;

    /**
     * Source of the parameter list. It is read on each updateTemplate call, so calling that again
     * picks up a template replaced on the report.
     */
    private Report report;

    private Button editButton;


    /**
     * Expects the viewer input to be a List of Parameter, with each element becoming one row. It
     * keeps no state, so dispose and inputChanged have nothing to do.
     */
    private class ParameterContentProvider implements IStructuredContentProvider
    {
        // Interface methods

        public Object[] getElements( Object inputElement )
        {
            return ( (List<Parameter>) inputElement ).toArray();
        }


        public void dispose()
        {
        }


        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }

    }

    private class ParameterLabelProvider implements ITableLabelProvider
    {
        // Label provider stuff

        public Image getColumnImage( Object element, int columnIndex )
        {
            return null;
        }


        public String getColumnText( Object element, int columnIndex )
        {
            Parameter parameter = (Parameter) element;

            // Indexes 0 to 2 follow the column order created in createContents; any other index
            // gets no text.
            switch ( columnIndex )
            {
                case 0:
                    return parameter.getDisplayName();
                case 1:
                    // A Boolean parameter keeps its value as a string: "1" displays as true and
                    // any other value as false. Other types show the raw value.
                    if ( parameter.getType().equals( "Boolean" ) )
                    {
                        if ( parameter.getValue().equals( "1" ) )
                        {
                            return Boolean.TRUE.toString();
                        }
                        else
                        {
                            return Boolean.FALSE.toString();
                        }
                    }
                    else
                    {
                        return parameter.getValue();
                    }
                case 2:
                    return parameter.getDescription();
                default:
                    return null;
            }

        }


        public void addListener( ILabelProviderListener listener )
        {
        }


        public void dispose()
        {
        }


        /**
         * Returning false means property updates never relabel a row; only refresh redraws the
         * text.
         */
        public boolean isLabelProperty( Object element, String property )
        {
            return false;
        }


        public void removeListener( ILabelProviderListener listener )
        {
        }

    }


    /**
     * Only stores the report; no widgets exist until createContents is called.
     */
    public ParameterWidget( Report report )
    {
        this.report = report;
    }


    /**
     * setInput replaces the row source with the current template's list, and refresh then relabels
     * the rows.
     */
    public void updateTemplate()
    {
        tableViewer.setInput( report.getTemplate().getParameterList().getParameters() );
        refresh();
    }


    public void createContents( final Composite parent, final FormToolkit toolkit )
    {
        // Parent layout
        GridLayout sectionLayout = new GridLayout( 2, false );
        // Two grid columns: the table spans both, and the edit button takes the first cell of the
        // row below.
        parent.setLayout( sectionLayout );

        // Parameter table
        parameterTable = toolkit.createTable( parent, SWT.FULL_SELECTION );
        // Applies the toolkit's colours and lets the toolkit track the table's focus and keyboard
        // events.
        toolkit.adapt( parameterTable, true, true );
        // Marks the table so that paintBordersFor(parent) at the end draws a text-style border
        // around it.
        parameterTable.setData( FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER );
        parameterTable.setHeaderVisible( true );
        parameterTable.setLinesVisible( true );

        // Parameter table layout data
        GridData parameterTableGridData = new GridData( SWT.FILL, SWT.FILL, true, true );
        // Spans both grid columns and prefers a height of 200 pixels while still filling any spare
        // space.
        parameterTableGridData.horizontalSpan = 2;
        parameterTableGridData.heightHint = 200;
        parameterTable.setLayoutData( parameterTableGridData );

        // Parameter table header
        TableColumn parameterColumn = new TableColumn( parameterTable, SWT.NONE );
        parameterColumn.setText( Messages.ParameterPreference_Parameter );
        TableColumn valueColumn = new TableColumn( parameterTable, SWT.NONE );
        valueColumn.setText( Messages.ParameterPreference_Value );
        TableColumn descriptionColumn = new TableColumn( parameterTable, SWT.NONE );
        descriptionColumn.setText( Messages.Column_Description );

        // Parameter table header layout data
        // A section client opened the first time has no size yet: its section's width is taken.
        Rectangle area = parent.getSize().x > 0 ? parent.getClientArea() : parent.getParent().getClientArea();
        ScrollBar vBar = parameterTable.getVerticalBar();
        // Width available for columns is the client area minus the table trim and the vertical
        // scrollbar; never below none.
        int width = Math.max( 0, area.width - parameterTable.computeTrim( 0, 0, 0, 0 ).width - vBar.getSize().x );
        TableLayout layout = new TableLayout();
        // Splits the width 4:4:9 over 17 parts with integer division: 379 pixels gives 89, 89 and
        // 200, leaving one pixel unassigned. Each column stays resizable.
        layout.addColumnData( new ColumnPixelData( width * 4 / 17, true ) );
        layout.addColumnData( new ColumnPixelData( width * 4 / 17, true ) );
        layout.addColumnData( new ColumnPixelData( width * 9 / 17, true ) );
        parameterTable.setLayout( layout );
        int n = parameterTable.getColumnCount();
        // Packing runs before the viewer has any input, so only the header text is measured here.
        for ( int i = 0; i < n; i++ )
        {
            parameterTable.getColumn( i ).pack();
        }

        // Label provider
        tableViewer = new TableViewer( parameterTable );
        tableViewer.setContentProvider( new ParameterContentProvider() );
        tableViewer.setLabelProvider( new ParameterLabelProvider() );
        // Rows are ordered by the comparator, not by their position in the parameter list.
        tableViewer.setComparator( new ViewerComparator() );

        tableViewer.addDoubleClickListener( new IDoubleClickListener()
        {
            public void doubleClick( DoubleClickEvent event )
            {
                // Only the first selected element is used; an empty selection yields null and no
                // dialog opens.
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object element = selection.getFirstElement();

                if ( element == null )
                {
                    return;
                }
                if ( element instanceof Parameter )
                {
                    // The dialog works on the parameter object itself, and nothing here refreshes
                    // the table after it closes.
                    AddParameterDialog dialog = new AddParameterDialog( parent.getShell(), (Parameter) element, null );
                    dialog.open();
                }
            }
        } );

        tableViewer.addSelectionChangedListener( new ISelectionChangedListener()
        {

            public void selectionChanged( SelectionChangedEvent event )
            {
                // Enables the button on any selection change, including one that clears the
                // selection; nothing here disables it again.
                editButton.setEnabled( true );

            }

        } );

        // The selection listener above reads this field only when an event fires, which happens
        // after this assignment.
        editButton = toolkit.createButton( parent, Messages.ParameterWidget_0, SWT.PUSH );
        editButton.setEnabled( false );
        GridData editButtonGridData = new GridData();
        editButtonGridData.widthHint = 80;
        editButtonGridData.heightHint = 26;
        editButton.setLayoutData( editButtonGridData );

        editButton.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent e )
            {
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                // With an empty selection the size is 0 and the first element is null, so no
                // dialog opens.
                if ( selection.size() == 1 || selection.getFirstElement() instanceof Parameter )
                {
                    AddParameterDialog dialog = new AddParameterDialog( parent.getShell(),
                            (Parameter) selection.getFirstElement(), null );
                    dialog.open();
                }

            }

        } );

        // Set help for parameter section
        toolkit.paintBordersFor( parent );
        // Binds a help context ID to the table control, so context help requested from the table
        // shows that topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( tableViewer.getControl(),
                "com.zentera.webload.Reporter.Modifying_Chart_Parameters" );
    }


    /**
     * Redraws rows from the current input without replacing it; updateTemplate is the way to load
     * a new parameter list.
     */
    public void refresh()
    {
        tableViewer.refresh();
    }
}
