/*
 * Groups reports under one name for output: either a named project list or a single report wrapped
 * in a one-element list that takes the report's own name. The isProject flag records which
 * constructor was used and decides where a filled print is kept.
 */
package com.zentera.webload.reporter.model.report;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

public class ReportList {
	private List<Report> reportList;
	private boolean isProject;
	private String name;
	private JasperPrint jasperPrint;

	public ReportList(List<Report> reportList, String name) {
		super();
		this.reportList = reportList;
		this.name = name;
		this.isProject = true;
	}

	public ReportList(Report report) {
		super();
		this.reportList = new ArrayList<Report>(1);
		this.reportList.add(report);
		this.name = report.getName();
		this.isProject = false;
	}

	public List<Report> getReportList() {
		return reportList;
	}

	public boolean isProject() {
		return isProject;
	}

	public String getName() {
		return name;
	}

	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}

	public boolean isEmpty() {
		return reportList.isEmpty();
	}

	public void setReportObject(JasperPrint jasperPrint) {
		// For a project the print is kept here; otherwise it is handed to the single Report, and
		// getJasperPrint stays null.
		if (isProject) {
			this.jasperPrint = jasperPrint;
		}
		else {
			reportList.get(0).setReportObject(jasperPrint);
		}
	}
}
