package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.validation.ValidationFailure;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Write validation results to a JUnit-format XML file
 * 
 * Root element: testsuite, with a "tests" counter attribute
 * 
 */
public class JUnitResultWriter {

    private final String             projectName;
    private final Document           document;
    private       Element            root;
    private       int                tests            = 0;

    public JUnitResultWriter(String project) {
        projectName = project;
        document = XmlUtils.createNewDocument();
        root = document.createElement("testsuite");
        document.appendChild(root);
    }

    /**
     * Add a test case for the report with the given severity
     * 
     * @param reportName
     *            Human-readable name of the report
     * @param severity
     *            Severity of this report
     */
    public void addReport(String reportName, ValidationSeverity severity) {
        // The classname is the project name, followed by "." and the report name when one is
        // given, for example MyProj.Summary.
        String testcaseName = projectName;
        if (reportName != null) {
            testcaseName += "." + reportName;
        }
        Element testCase = document.createElement("testcase");
        testCase.setAttribute("classname", testcaseName);
        testCase.setAttribute("name", severity.getLevel());
        root.appendChild(testCase);
        tests++;

        // Add error information if the severity is high enough
        if (severity.compareTo(ValidationSeverity.WARN) >= 0) {
            String message = severity.getLevel();
            Element failure = document.createElement("failure");
            failure.setAttribute("type", severity.getLevel());
            Text t = document.createTextNode(message);
            failure.appendChild(t);
            testCase.appendChild(failure);
        }

    }

    /**
     * Add errors from the report (analyse the report to identify errors and add
     * them)
     * 
     * @param reportName
     *            Human-readable name of the report
     * @param validationResults
     *            Validation result
     */
    public void addReport(String reportName, ValidationResults validationResults) {
        if (validationResults==null) {
            // incorrect usage of the function
            throw new IllegalArgumentException("null validation rules");
        }
        // Every returned failure becomes its own testcase, whatever its severity.
        List<ValidationFailure> failures = validationResults.getValidationFailure(false);
        for (ValidationFailure failure : failures) {
            String testcaseName = projectName;
            if (reportName != null) {
                testcaseName += "." + reportName;
            }
            String failureGroup = failure.getGroup();
            // A null or empty group adds no extra segment, which avoids a trailing "." in the
            // classname.
            if (failureGroup !=null && !failureGroup.isEmpty()) {
            	testcaseName += "." + failureGroup;
            }
            String name = failure.getName();
            ValidationSeverity severity = failure.getSeverity();
            Element testCase = document.createElement("testcase");
            testCase.setAttribute("classname", testcaseName);
            testCase.setAttribute("name", name);
            root.appendChild(testCase);
            tests++;

            // Add error information if the severity is high enough
            if (severity.compareTo(ValidationSeverity.WARN) >= 0) {
            	String message = failure.toString();
            	if (failure.getDescription()!=null) {
            		// The description goes on a new line after the failure text, separated with
            		// CRLF.
            		message = message + "\r\n" + failure.getDescription();
            	}
                Element e = document.createElement("failure");
                e.setAttribute("type", severity.getLevel());
                Text t = document.createTextNode(message);
                e.appendChild(t);
                testCase.appendChild(e);
            }
        }
    }

    Document endDocument() {
        // The tests count is set only here, so save must run after every addReport call or the
        // count will be stale.
        root.setAttribute("tests", String.valueOf(tests));
        return document;
    }

	public void save(File output) throws SaveException {
		XmlUtils.saveDocumentToFile(endDocument(), output );
	}
}
