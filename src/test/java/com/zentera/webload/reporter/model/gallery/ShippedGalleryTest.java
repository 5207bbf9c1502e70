/*
 * Copies the gallery directory to a temporary folder before each test, registers that copy and the
 * default parameters with the service locator, and loads it. The tests then check the loaded tree:
 * the categories, the templates and their resolved reports, and the portfolio links. They also
 * fill the shipped reports with JasperReports, make deep copies of a template, and save, rename
 * and reload a portfolio. Every test works on its own copy, so saving or renaming never writes
 * into the gallery folder itself.
 */
package com.zentera.webload.reporter.model.gallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.TemplateParameters;
import com.zentera.webload.reporter.model.VersionDetails;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.reports.ReportAdapter;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.Operators;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gallery shipped in gallery/ (a copy of it), loaded as the program loads GALLERY_PATH.
 */
class ShippedGalleryTest {

	@TempDir
	Path temp;

	private TemplateGallery gallery;

	@BeforeEach
	void loadGallery() throws Exception {
		// Messaging is switched to command-line mode before the gallery is built and loaded.
		MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.COMMAND_LINE, null);
		File directory = temp.resolve("Gallery").toFile();
		FileUtils.copyDirectory(new File("gallery"), directory);
		gallery = new TemplateGallery(directory);
		ServiceLocator.getModelServiceProvider().setGallery(gallery);
		ServiceLocator.getModelServiceProvider().setConfiguredParameters(TemplateParameters.getInstance().getDefaultParameters());
		// The gallery and the default configured parameters are registered before load runs, which
		// is the last step.
		gallery.load();
	}

	private <T extends IGalleryElement> T find(String fullName, Class<T> type) {
		// Gallery names use the platform separator, so slash paths are converted first. The cast
		// throws ClassCastException if the element found is of another type.
		return type.cast(gallery.findGalleryElementByName(fullName.replace("/", File.separator), type, true));
	}

	@Test
	void loadsCategoriesTemplatesAndPortfolios() throws Exception {
		VersionDetails version = new VersionDetails();
		version.load(new File(gallery.getDirectory(), "Gallery.xml"));
		assertTrue(Arrays.asList(Constants.GalleryFormatSupported).contains(version.getFormatVersionNumber()));

		List<String> categories = gallery.getChildren().stream().map(IGalleryElement::getName).sorted().collect(Collectors.toList());
		// Names are sorted before comparing, so the order in which children load does not matter.
		// The underscore categories sort last because '_' comes after all uppercase letters in
		// string order.
		assertEquals(List.of("Portfolios", "Templates", "_Global Resource", "_Master Templates", "_System Templates"), categories);

		Template statistics = find("Templates/Statistics/Session Statistics", Template.class);
		statistics.resolve();
		assertFalse(statistics.isInteractive());
		assertEquals("Session Statistics", statistics.getJasperReport().getName());
		assertNotNull(statistics.getParameterList().findParameter("DESCRIPTION"));
		assertNotNull(statistics.getParameterList().findParameter("TIME_FILTER_FROM_BEGINNING"));
		assertNotNull(statistics.getParameterList().findParameter("PERFORM_ANALYSIS"));

		// A regression report never takes the statistics filter.
		Template comparison = find("Templates/Statistics/Session Comparison", Template.class);
		comparison.resolve();
		assertTrue(comparison.isRegression());
		assertFalse(comparison.isStatisticsFilterSupported());

		// A template folder with no report of its own is interactive and uses the system one.
		Template chart = find("Templates/Charts/Measurement Chart", Template.class);
		chart.resolve();
		assertTrue(chart.isInteractive());
		assertEquals("Default Custom Template", chart.getJasperReport().getName());
		assertEquals(1, chart.getCustomMeasurements().getMatchList().size());
		assertTrue(new File(chart.getResourceDirectory(), "error.gif").isFile());

		// Each master template's file must parse to a JasperDesign; neither design is compiled
		// here.
		for (String master : new String[] { "Raw", "WebLOAD" }) {
			Template template = find("_Master Templates/" + master, Template.class);
			template.resolve();
			assertNotNull(Template.createJasperDesign(new File(template.getTemplateFilePath())));
		}
		assertTrue(new File(gallery.getDirectory(), "_System Templates/defaultChart.xml").isFile());

		Portfolio portfolio = find("Summary Portfolio", Portfolio.class);
		portfolio.resolve();
		// The portfolio's links must resolve to templates equal to the two looked up above, with
		// statistics first and then chart.
		assertEquals(List.of(statistics, chart), portfolio.getTemplateLinks().stream().map(TemplateLink::getTemplate).collect(Collectors.toList()));
	}

	/**
	 * The interactive report fills from the series and the chart image, with FILTER being the
	 * adapter's filter (a built-in DatasetFilter parameter in JasperReports); the master alone
	 * still prints a page.
	 */
	@Test
	void shippedReportsFillWithTheAdaptersParameters() throws Exception {
		Template chart = find("Templates/Charts/Measurement Chart", Template.class);
		chart.resolve();
		Map<String, Object> params = new HashMap<>();
		// StringDatasetFilter is an inner class, so it needs an adapter instance; the string is
		// the SQL clause this filter carries.
		params.put("FILTER", new ReportAdapter().new StringDatasetFilter("\n AND t1.Time >= 10"));
		params.put("CHART", new File(gallery.getDirectory(), "_Global Resource/logo.png"));
		// name2 is given both as a parameter with the value Name and as a field of the one data
		// row. The check looks for the field value Hits Per Second in the printed text.
		params.put("name2", "Name");
		params.put("REPORT_DATA_SOURCE", new JRMapCollectionDataSource(List.of(Map.of("name2", "Hits Per Second"))));
		JasperPrint print = JasperFillManager.fillReport(chart.getJasperReport(), params);
		assertTrue(print.getPages().get(0).getElements().stream()
				.anyMatch(e -> e instanceof JRPrintText && "Hits Per Second".equals(((JRPrintText) e).getFullText())));

		Template raw = find("_Master Templates/Raw", Template.class);
		// The master is compiled straight from its design file, without resolving the template,
		// and filled with no parameters.
		JasperReport master = JasperCompileManager.compileReport(Template.createJasperDesign(new File(raw.getTemplateFilePath())));
		assertEquals(1, JasperFillManager.fillReport(master, new HashMap<>()).getPages().size());
	}

	@Test
	void templateCopyIsDeep() throws Exception {
		Template chart = find("Templates/Charts/Measurement Chart", Template.class);
		chart.resolve();
		Template copy = new Template(chart, null);

		// The three changes touch different parts of the copy: a parameter value, the match list
		// and the filter list.
		copy.getParameterList().findParameter("DESCRIPTION").setValue("changed");
		copy.getCustomMeasurements().getMatchList().clear();
		Filter filter = new Filter();
		filter.setFilterData(new MeasurementElement("Total", "Load Size", StatisticsEnum.SUM_MAX), Operators.GREATER, 3f);
		copy.getFilterList().addFilter(filter);

		// The source keeps an empty DESCRIPTION, its one match and an empty filter list, so none
		// of these parts is shared with the copy.
		assertEquals("", chart.getParameterList().findParameter("DESCRIPTION").getValue());
		assertEquals(1, chart.getCustomMeasurements().getMatchList().size());
		assertTrue(chart.getFilterList().getFilters().isEmpty());
		assertTrue(copy.isInteractive());

		// A never-loaded source copies too.
		Template unloaded = new Template(new Template(chart.getDirectory(), null), null);
		assertTrue(unloaded.getParameterList().getParameters().isEmpty());
	}

	@Test
	void portfolioLinksSurviveSaveRenameAndLoad() throws Exception {
		Portfolio portfolio = find("Summary Portfolio", Portfolio.class);
		Template raw = find("_Master Templates/Raw", Template.class);
		// Raw is inserted at rank 1, between the two existing links. The file is saved before the
		// rename so that the reload reads the new link.
		portfolio.addTemplate(raw, 1);
		portfolio.saveProtfoliofile();

		portfolio.rename("Weekly");
		portfolio.load();

		assertEquals("Weekly", portfolio.toString());
		// Ranks stay contiguous from 0 to 2 after the insert. Names are compared with slashes so
		// the check holds on any platform.
		assertEquals(List.of(0, 1, 2), portfolio.getTemplateLinks().stream().map(TemplateLink::getRank).collect(Collectors.toList()));
		assertEquals(List.of("Templates/Statistics/Session Statistics", "_Master Templates/Raw", "Templates/Charts/Measurement Chart"),
				portfolio.getTemplateLinks().stream().map(link -> link.getName().replace(File.separator, "/")).collect(Collectors.toList()));
	}
}
