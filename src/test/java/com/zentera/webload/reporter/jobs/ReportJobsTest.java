/*
 * Imports the example session once for the whole class, opens gallery templates on it in report
 * editors, and checks what the report jobs produce from those editors. The session id is kept in a
 * static field, shared by every test, and the session is deleted after the last test. After each
 * test the project model is closed. The helper open looks a template up, can merge extra match and
 * rule XML into it, binds it to the session and opens an editor. The tests then generate and
 * publish the project in each export format, write validation results as JUnit XML, or read the
 * validation rows directly.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.project.GenerateProjectAction;
import com.zentera.webload.reporter.ui.actions.project.PublishJasperReportAction;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.JUnitResultWriter;
import com.zentera.webload.reporter.utils.XmlUtils;
import com.zentera.webload.reporter.validation.ValidationFailure;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lowagie.text.pdf.PdfReader;

/**
 * Report jobs on the example session imported by the importer stand-in, with the shipped
 * templates opened in report editors as the gallery opens them: generation of the project
 * report, publishing, and the JUnit export of the validation results.
 */
class ReportJobsTest {

	/** Response Time of the example session averages 0.7 to 1.95 per interval. */
	private static final String RULES = "<template>"
			+ "<matchList><measurementMatch matchName='rt' agendaName='Total' measurementName='Response Time'/></matchList>"
			+ "<measurementXaxis><measurement agendaName='Total' measurementName='Time' statisticType='TIME'/></measurementXaxis>"
			+ "<templateRules>"
			+ "<templateRule name='Slow' errorLevel='1.5'><expression>rt &gt; level</expression>"
			+ "<ruleMeasurements><ruleMeasurement matchName='rt'/></ruleMeasurements></templateRule>"
			+ "<templateRule name='Under a minute' errorLevel='60'><expression>rt &gt; level</expression>"
			+ "<ruleMeasurements><ruleMeasurement matchName='rt'/></ruleMeasurements></templateRule>"
			+ "</templateRules></template>";

	/**
	 * Id returned by the importer for the example session; it is set once before all tests, then
	 * read by open and by removeSession.
	 */
	private static int sessionId;

	@TempDir
	Path temp;

	@BeforeAll
	static void importExampleSession() throws Exception {
		ImportAdapter adapter = new ImportAdapter(new File("stubs/example-session.ls").getAbsolutePath());
		adapter.run(new NullProgressMonitor());
		sessionId = adapter.getResult();
		// A result of zero or below fails the whole class at once, and the message reports it as
		// the importer's exit code.
		assertTrue(sessionId > 0, "importer exit code " + sessionId);
	}

	@AfterAll
	static void removeSession() throws Exception {
		// Deletes the imported session from the shared database so it does not remain after the
		// class finishes.
		ServiceLocator.getDatabaseServiceProvider().getDatabase().deleteSessionByID(sessionId, new NullProgressMonitor());
	}

	@AfterEach
	void closeProject() {
		ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
	}

	/**
	 * Looks the template up in the gallery by name and resolves it before it is attached to a new
	 * report. When metadata is given, it is parsed as XML and its root element is loaded into the
	 * template's custom measurements, for example the matches and rules in RULES. The report is
	 * then bound to the imported session, and the editor must open or the test fails.
	 */
	private static Report open(String templateName, String metadata) throws Exception {
		Template template = (Template) ServiceLocator.getModelServiceProvider().getGallery()
				.findGalleryElementByName(templateName, Template.class, false);
		template.resolve();
		Report report = new Report();
		report.setTemplate(template);
		if (metadata != null) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8)));
			report.getTemplate().getCustomMeasurements().loadFromXml(document.getDocumentElement());
		}
		// The Session wraps the database record that is looked up by the shared id.
		report.setSession(new Session(ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(sessionId)));
		assertNotNull(ReportEditor.openNewEditor(report));
		return report;
	}

	@Test
	void projectOfAStaticAndAnInteractiveReportIsPublishedInEveryFormat() throws Exception {
		open("Session Statistics", null);
		open("Measurement Chart", null);
		// Generation runs over the editors opened just above, one static and one interactive
		// report, and its result is read back as a report list.
		GenerateProjectAction generate = new GenerateProjectAction(true);
		generate.run();
		ReportList reportList = generate.getReportList();
		assertNotNull(reportList, "no report generated");
		JasperPrint print = reportList.getJasperPrint();
		// The two reports together must print at least three pages. The PDF check below compares
		// against this exact page count.
		assertTrue(print.getPages().size() >= 3, "pages: " + print.getPages().size());

		for (OutputFormat format : OutputFormat.values()) {
			// JUNIT and RAW are left out of this loop. The JUnit export is checked in
			// chartValidationIsWrittenAsJUnitTestsuite.
			if (format == OutputFormat.JUNIT || format == OutputFormat.RAW) {
				continue;
			}
			// The file extension is the lower-cased enum name: for example, PDF gives project.pdf
			// and XLSX gives project.xlsx.
			File file = temp.resolve("project." + format.name().toLowerCase()).toFile();
			new PublishJasperReportAction(print, file.getPath(), format).exportToFile();
			// Each format is checked by a marker of its own: the page count for PDF, a title for
			// HTML, the RTF header, a known entry inside the zip container for DOC, XLSX and ODT,
			// and at least one sheet for XLS. Any remaining format is read as text and must hold
			// both report titles and the measurement name.
			switch (format) {
			case PDF:
				assertEquals(print.getPages().size(), new PdfReader(file.getPath()).getNumberOfPages());
				break;
			case HTML:
				assertTrue(Files.readString(file.toPath()).contains("Session Statistics - Total"));
				break;
			case RTF:
				assertTrue(Files.readString(file.toPath()).startsWith("{\\rtf1"));
				break;
			case DOC:
				// word/document.xml is the main part of a Word OOXML package, so the DOC output is
				// expected to be that zip container.
				assertZipHolds(file, "word/document.xml");
				break;
			case XLSX:
				assertZipHolds(file, "xl/workbook.xml");
				break;
			case ODT:
				assertZipHolds(file, "content.xml");
				break;
			case XLS:
				try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
					assertTrue(workbook.getNumberOfSheets() > 0);
				}
				break;
			default:
				String csv = Files.readString(file.toPath());
				assertTrue(csv.contains("Session Statistics - Total") && csv.contains("Measurement Chart")
						&& csv.contains("Response Time"), csv);
			}
		}
	}

	/**
	 * Fails, naming the file and the entry, when the zip has no entry at that exact path; the zip
	 * is closed either way.
	 */
	private static void assertZipHolds(File file, String entry) throws Exception {
		try (ZipFile zip = new ZipFile(file)) {
			assertNotNull(zip.getEntry(entry), file + " " + entry);
		}
	}

	/**
	 * The chart of the editor validates its points with the template's rules, and the command
	 * line's JUnit export writes the validation results.
	 */
	@Test
	void chartValidationIsWrittenAsJUnitTestsuite() throws Exception {
		// RULES adds two rules on the Total Response Time series: Slow at level 1.5 and Under a
		// minute at level 60. Each rule fails at a point where rt exceeds its level.
		Report report = open("Measurement Chart", RULES);
		JUnitResultWriter junit = new JUnitResultWriter("Project");
		// The report's validation results are added under the report's name, and save writes them
		// as a JUnit XML file.
		junit.addReport(report.getName(), report.getCustomReportPart().getValidationResults());
		File xml = temp.resolve("junit.xml").toFile();
		junit.save(xml);
		Element suite = XmlUtils.loadDocumentFromFile(xml).getDocumentElement();
		assertEquals("testsuite", suite.getTagName());
		NodeList cases = suite.getElementsByTagName("testcase");
		// The tests attribute must equal the number of testcase elements actually written.
		assertEquals(String.valueOf(cases.getLength()), suite.getAttribute("tests"));
		Map<String, Integer> failures = new HashMap<String, Integer>();
		for (int i = 0; i < cases.getLength(); i++) {
			Element testCase = (Element) cases.item(i);
			// Failure children are summed per test case name with merge, so each rule ends up as
			// one map entry however many test cases carry its name. A test case with no failure
			// adds 0.
			failures.merge(testCase.getAttribute("name"), testCase.getElementsByTagName("failure").getLength(), Integer::sum);
		}
		// Averages over 1.5 at 50 and 60 seconds.
		assertEquals(Map.of("Slow", 1, "Under a minute", 0), failures);
		// Only Slow fails, so the first failure element belongs to it, and its message counts both
		// failing points.
		assertTrue(suite.getElementsByTagName("failure").item(0).getTextContent().startsWith("Slow: Error threshold 1.5, failed 2 time(s)"),
				suite.getElementsByTagName("failure").item(0).getTextContent());
	}

	/** The shipped Response Time Chart carries its rules: the example session breaks the warning only. */
	@Test
	void shippedChartValidatesTheSessionWithItsRules() throws Exception {
		// No metadata is passed, so only the rules saved with the shipped template apply.
		Report report = open("Response Time Chart", null);
		Map<String, String> rows = new HashMap<String, String>();
		// The rows include rules that never fired, which show severity NONE and occurrence 0. Each
		// row is keyed by rule name, with severity and count joined by a space.
		for (ValidationFailure row : report.getCustomReportPart().getValidationResults().getValidationFailure(false)) {
			rows.put(row.getName(), row.getSeverity() + " " + row.getOccurrence());
		}
		assertEquals(Map.of("Response Time warning", "WARN 2", "Response Time error", "NONE 0"), rows);
	}
}
