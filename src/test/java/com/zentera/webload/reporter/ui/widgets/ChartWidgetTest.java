/*
 * Drives ChartWidget on a real SWT shell: each test builds a widget whose data source is planted
 * by reflection, fills its chart with known series, then runs a private step or an export and
 * checks the result. The colour tests expect syncColors to copy the chart's series colours into
 * the data source, and to throw when the two hold different numbers of series. The image export is
 * read back and scanned for red pixels. The exported settings are imported into a second widget
 * whose axes were prepared first. Each test gets a new 640x480 shell, which is disposed
 * afterwards.
 */
package com.zentera.webload.reporter.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.database.datasource.DataSource;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.ui.chart.Axis;
import com.zentera.webload.reporter.ui.chart.ChartControl;
import com.zentera.webload.reporter.ui.chart.SeriesAttributes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart widget on the chart control's stand-in (needs a display, e.g. Xvfb). ChartWidget's
 * steps that showChart joins (setAxis, syncColors, importSettings) are private and are called as
 * showChart calls them; the data come from a DataSource as the report's custom part gives it.
 */
class ChartWidgetTest {

	private static final RGB RED = new RGB(200, 0, 0), GREEN = new RGB(0, 160, 0);

	@TempDir
	Path dir;
	private Display display;
	private Shell shell;
	/** The data source of the last widget made. */
	private DataSource dataSource;

	@BeforeEach
	void openShell() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(640, 480);
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	/**
	 * Builds a data source with a time column plus one CURR_AVERAGE measurement per requested
	 * series, so widget(3) gives a table of three series; the data source is also kept in the
	 * test's field so the assertions can reach it.
	 */
	private ChartWidget widget(int series) throws Exception {
		ChartWidget widget = new ChartWidget(null, new SashForm(shell, SWT.NONE));
		dataSource = new DataSource(new MeasurementElement("Total", "Time", StatisticsEnum.TIME));
		for (int s = 0; s < series; s++) {
			dataSource.addSeries(new MeasurementElement("Total", "Measurement " + s, StatisticsEnum.CURR_AVERAGE));
		}
		// The private field is written by reflection, and this happens before hookListeners is
		// called.
		Field field = ChartWidget.class.getDeclaredField("dataSource");
		field.setAccessible(true);
		field.set(widget, dataSource);
		widget.hookListeners(CheckboxTableViewer.newCheckList(shell, SWT.NONE));
		return widget;
	}

	/**
	 * Invokes the first declared method whose name and argument count match, ignoring parameter
	 * types.
	 */
	private static Object call(ChartWidget widget, String name, Object... args) throws Throwable {
		for (Method method : ChartWidget.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				try {
					return method.invoke(widget, args);
				} catch (InvocationTargetException e) {
					// The cause is rethrown unwrapped, so assertThrows sees the
					// IllegalArgumentException itself rather than InvocationTargetException.
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Two series of three points, series 0 on Y axis 0 and series 1 on Y axis 1. */
	private static void fill(ChartWidget widget, RGB... colors) throws Throwable {
		ChartControl chart = widget.getChart();
		// Opens value data for one series per colour with 3 points each; values and series
		// settings all go in before closeData.
		chart.openData(ChartControl.COD_Values, colors.length, 3);
		for (int s = 0; s < colors.length; s++) {
			for (int p = 0; p < 3; p++) {
				// Each value is (series + 1) * 10 + point * 5, so series 0 gets 10, 15, 20 and
				// series 1 gets 20, 25, 30.
				chart.setValue(s, p, (s + 1) * 10 + p * 5);
			}
			// Series s goes on Y axis s through the private setAxis, with the same index given for
			// both integer arguments.
			call(widget, "setAxis", chart.getAxis(s), s, s, "Axis " + s);
			SeriesAttributes series = chart.getSeries(s);
			// The SWT RGB is converted with getRGBVal before it reaches the chart; the line width
			// of 3 is checked again after the settings import.
			series.setColor(ChartWidgetUtil.getRGBVal(colors[s]));
			series.setLineWidth(3);
			series.close();
		}
		chart.closeData(ChartControl.COD_Values);
	}

	@Test
	void seriesColoursSetOnTheChartReachTheSeriesTable() throws Throwable {
		ChartWidget widget = widget(2);
		fill(widget, RED, GREEN);
		assertEquals(2, widget.getChart().getNumSeries());

		call(widget, "syncColors");

		assertEquals(RED, dataSource.getSeries(0).getColor().getRGB());
		assertEquals(GREEN, dataSource.getSeries(1).getColor().getRGB());
	}

	@Test
	void syncColorsRefusesAChartWithOtherSeriesThanTheTable() throws Throwable {
		ChartWidget widget = widget(3);
		// The table has three series and the chart only two, the mismatch syncColors is expected
		// to reject.
		fill(widget, RED, GREEN);

		assertThrows(IllegalArgumentException.class, () -> call(widget, "syncColors"));
	}

	@Test
	void exportedChartImageIsReadableAndShowsTheSeries() throws Throwable {
		ChartWidget widget = widget(2);
		fill(widget, RED, GREEN);
		// The data editor is turned on before the export so the last assertion can check that the
		// export leaves it shown.
		widget.getChart().setDataEditor(true);
		File file = dir.resolve("chart.bmp").toFile();

		widget.exportChartImage(file.getAbsolutePath());

		BufferedImage image = ImageIO.read(file);
		assertNotNull(image);
		int red = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// RED is RGB(200, 0, 0), which reads as 0xC80000 once the alpha byte is masked
				// off; more than ten such pixels count as the red series being drawn.
				red += (image.getRGB(x, y) & 0xFFFFFF) == 0xC80000 ? 1 : 0;
			}
		}
		assertTrue(red > 10, "red series drawn");
		assertTrue(widget.getChart().isDataEditor(), "data editor shown again after the export");
	}

	@Test
	void exportedSettingsComeBackThroughCheckSettingsFile() throws Throwable {
		ChartWidget source = widget(2);
		fill(source, RED, GREEN);
		ChartControl chart = source.getChart();
		Axis axisY = chart.getAxis(0);
		// The settings changed here are the step of 25 on Y axis 0, the X axis step and the bar
		// gallery.
		axisY.setStep(25);
		axisY.close();
		Axis axisX = chart.getAxisX();
		axisX.setStep(10); // checkSettingsFile strips it: the X axis item is left empty
		axisX.close();
		chart.setGallery(ChartControl.Gallery_Bar);
		File file = dir.resolve("userChart.xml").toFile();
		source.exportSettings(file);

		// the target chart has its axes as showChart draws them before the import
		ChartWidget target = widget(2);
		ChartControl targetChart = target.getChart();
		// Opens values for two series of three points but sets none; only the axes and one X label
		// are prepared before the import.
		targetChart.openData(ChartControl.COD_Values, 2, 3);
		for (int s = 0; s < 2; s++) {
			call(target, "setAxis", targetChart.getAxis(s), s, s, "Target axis " + s);
		}
		targetChart.getAxisX().setLabel(0, "Session 1");
		// importSettings is expected to return true when the file is accepted.
		assertTrue((Boolean) call(target, "importSettings", file));

		assertEquals(ChartControl.Gallery_Bar, targetChart.getGallery());
		assertEquals(25, targetChart.getAxis(0).getStep());
		assertTrue(targetChart.getAxis(1).isForceZero());
		assertFalse(targetChart.getAxisX().isForceZero());
		// The X label set before the import is expected to survive it, because the imported X axis
		// item is empty.
		assertEquals("Session 1", targetChart.getAxisX().getLabel(0));
		SeriesAttributes series = targetChart.getSeries(1);
		// The colour is read back through getRGBObject so that it can be compared with GREEN.
		assertEquals(GREEN, ChartWidgetUtil.getRGBObject(series.getColor()));
		assertEquals(3, series.getLineWidth());
	}
}
