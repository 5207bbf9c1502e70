/*
 * Pairs a working copy of a gallery template, which defines a chart, with a session that holds the
 * chart's measurement data, and serves as an Eclipse editor input for that chart. The report
 * listens to both its template and its session. Parameter and time-filter events are mirrored
 * between the template's time parameters and the session's time range filter, then passed on to
 * the report's own listeners. On disk a report is a ".subrpt" XML file beside a directory of the
 * same base name, which holds the template copy and an optional ".jrpxml" output. saveAs creates
 * that layout, save rewrites it and renames it when the name changed, and load reads it back
 * through loadFromXml.
 */
package com.zentera.webload.reporter.model.report;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.enums.ChartReturnValue;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.FilterList;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.ParameterList;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.session.FilterTimeRange;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.reports.CustomReportPart;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;
import com.zentera.webload.reporter.utils.Utils;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A subreport (chart) of a project. It combines a {@link Template}, which
 * defines the chart, with a {@link Session}, which holds the data of the chart.
 * <p>
 * A saved report consists of a subreport file and a directory of the same name
 * that holds the template directory and, when generated, the jrpxml file.
 */
public class Report extends ChangeNotifier implements IEditorInput, PropertyChangeListener, XmlSerializable {
  private Logger log = LoggerFactory.getLogger(Report.class);

  /**
   * Rendered report object for the chart. It is written to the jrpxml file on save when not null,
   * read back on load, and cleared by reset.
   */
  private Object reportObject;
  /**
   * The ".subrpt" file. It is the only field used by equals and hashCode, so reports are compared
   * by their file location.
   */
  private File reportFile;

  protected Session session;

  private Template template;

  /**
   * Generated lazily by getName unless set by setName or load.
   */
  private String name;
  /**
   * The template's toString value captured by setTemplate, stored in the "original_template" XML
   * attribute.
   */
  private String nameAndFolder;
  /**
   * Directory beside reportFile, named after the report, that holds the template directory and the
   * jrpxml file.
   */
  private File directory;
  private boolean isMarkGenerate = true;

  /**
   * The custom report part for the subreport (chart)
   */
  private CustomReportPart customReportPart;

  private int staticReturnValue;

  public Object getReportObject() {
    return reportObject;
  }

  public File getReportFile() {
    return reportFile;
  }

  /**
   * Points directory, reportFile and the template directory at a new project directory without
   * moving any files. reportFile must already be set. The file keeps its own name while the
   * directory takes the current report name, so the two can differ until save renames them.
   */
  public void changeProjectDir(File projectDir) {
    // change the above parent directoy.
    directory = new File(projectDir, getName());
    reportFile = new File(projectDir, reportFile.getName());
    if (template != null) {
      File templateDirectory = new File(directory, template.getName());
      getTemplate().setDirectory(templateDirectory);
    }
  }

  /**
   * Clears the in-memory report object and deletes <directory>/<name>.jrpxml if present. The
   * result of the delete is ignored.
   */
  public void reset() {
    setReportObject(null);
    if (directory != null) {
      StringBuilder outputFile = new StringBuilder(directory.getAbsolutePath());
      outputFile.append(File.separator).append(getName()).append(".").append("jrpxml");
      File jrPrintFile = new File(outputFile.toString());
      if (jrPrintFile.exists()) {
        jrPrintFile.delete();
      }
    }
  }

  public boolean hasSession() {
    if (session != null) {
      return true;
    }
    return false;
  }

  /**
   * The name is created only once, from the template name or Messages.ObjectType_report, through
   * the project model's createChartName, and then cached. A template set later does not change a
   * name already generated.
   */
  public String getName() {
    if (name != null) {
      return name;
    }
    String rootName = Messages.ObjectType_report;
    if (template != null) {
      rootName = template.getName();
    }
    name = ServiceLocator.getModelServiceProvider().getProjectModel().createChartName(rootName);
    return name;
  }

  /**
   * Sets the name and notifies the listeners.
   * 
   * @param name
   */
  public void setName(String name) {
    String oldName = this.name;
    this.name = name;
    // The event carries the old and new names under "ReportChangeEvent".
    PropertyChangeEvent event = new PropertyChangeEvent(this, "ReportChangeEvent", oldName, name);
    notifyChanged(event);
  }

  public Session getSession() {
    return session;
  }

  public void setReportObject(Object reportObject) {
    this.reportObject = reportObject;
  }

  public boolean isInteractive() {
    // Requires a template to be set.
    return template.isInteractive();
  }

  public boolean isMarkGenerate() {
    return isMarkGenerate;
  }

  public void setMarkGenerate(boolean isMarkGenerate) {
    this.isMarkGenerate = isMarkGenerate;
  }

  public ImageDescriptor getImageDescriptor() {
    // The IEditorInput methods below give no image and a null persistable, which Eclipse treats as
    // an input that cannot be persisted.
    return ImageDescriptor.getMissingImageDescriptor();
  }

  public IPersistableElement getPersistable() {
    return null;
  }

  public String getToolTipText() {
    return getName();
  }

  @SuppressWarnings("rawtypes")
  public Object getAdapter(Class adapter) {
    // Adapter lookup is delegated entirely to the platform adapter manager.
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }

  public String toString() {
    return getName();
  }

  /**
   * Keeps the time filter parameters of the template and the time range filter
   * of the session in sync, and forwards the event to the listeners.
   */
  public void propertyChange(PropertyChangeEvent event) {
    String propertyName = event.getPropertyName();
    // A time filter change from the session is written into the template's time parameters. A null
    // old value marks a change to the start of the range.
    if (propertyName.equals("TimeFilterChange")) {

      if (event.getOldValue() == null) {
        Parameter fromStartParameter =
            template.getParameterList().findParameter(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name());
        if (fromStartParameter != null) {
          // The new value is copied as is into TIME_FILTER_FROM_BEGINNING, if the template has
          // that parameter.
          fromStartParameter.changeValue((String) event.getNewValue());
        }
      } else {
        Parameter endStartParameter =
            template.getParameterList().findParameter(Constants.ReportParameterName.TIME_FILTER_FROM_END.name());
        if (endStartParameter != null) {
          // The old value is parsed as a number, so it must be a numeric string, and turned into
          // an offset from the end of the session. For example, a session duration of 600 and an
          // old value of "540" store "60" in TIME_FILTER_FROM_END. The new value is not used in
          // this branch.
          Integer endFilter = session.getTimeRangeFilter().getSessinDuration() - new Integer((String) event.getOldValue());
          endStartParameter.changeValue(endFilter.toString());
        }
      }

      // The original TimeFilterChange event is not forwarded. Listeners receive it as a
      // ParameterChange carrying the same old and new values instead.
      notifyChanged(new PropertyChangeEvent(this, "ParameterChange", event.getOldValue(), event.getNewValue()));
      return;
    }

    // A template parameter edit is pushed the other way, into the session's time range filter.
    // Nothing is pushed when there is no session.
    if (propertyName.equals("ParameterChange")) {
      if (event.getSource() instanceof Parameter) {
        Parameter parameter = (Parameter) event.getSource();
        String newValue = (String) event.getNewValue();
        if (session != null) {
          if (parameter.getName().equals(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name())) {
            session.getTimeRangeFilter().setTemplateStart(newValue);
          }
          if (parameter.getName().equals(Constants.ReportParameterName.TIME_FILTER_FROM_END.name())) {
            session.getTimeRangeFilter().setTemplateEnd(newValue);
          }
          if (parameter.getName().equals(Constants.ReportParameterName.TIME_FORMAT.name())) {
            boolean isRelativeTime = true;
            // Only these three absolute formats switch the filter to absolute time. Any other
            // value, including null, keeps relative time.
            if ("Absolute Time H:mm:ss".equals(newValue) || "Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(newValue) || "Absolute Date yyyy-MM-dd HH:mm:ss".equals(newValue)) {
              isRelativeTime = false;
            }
            session.getTimeRangeFilter().setRelativeTime(isRelativeTime);
          }
        }
      }
    }
    // Every other event, including a ParameterChange that does not come from a Parameter, is
    // forwarded unchanged to the report's listeners.
    notifyChanged(event);
  }

  public String getTemplateNameAndFolder() {
    return nameAndFolder;
  }

  public void setTemplateNameAndFolder(String nameAndFolder) {
    this.nameAndFolder = nameAndFolder;
  }

  /**
   * Replaces the session, applies the template's time filter to it and
   * notifies the listeners.
   * 
   * @param mainSession
   */
  public void setSession(Session mainSession) {
    // The report stops listening to the old session before switching, so events from a session no
    // longer in use are not mirrored into the template.
    Session oldSession = session;
    if (oldSession != null) {
      oldSession.removeListener(this);
    }
    session = mainSession;
    if (session != null) {
      // The template's time filter is applied only if a template is already set, so set the
      // template before the session for the filter to take effect. Missing parameters default to 0
      // and to "Relative Time H:mm:ss".
      if (template != null) {
        ParameterList parameterList = template.getParameterList();
        int fromStart = parameterList.getParamValue(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name(), 0);
        int fromEnd = parameterList.getParamValue(Constants.ReportParameterName.TIME_FILTER_FROM_END.name(), 0);
        String timeType = parameterList.getParamValue(Constants.ReportParameterName.TIME_FORMAT.name(), "Relative Time H:mm:ss");
        boolean isRelativeTime = true;
        if ("Absolute Time H:mm:ss".equals(timeType) || "Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType) || "Absolute Date yyyy-MM-dd HH:mm:ss".equals(timeType)) {
          isRelativeTime = false;
        }
        session.getTimeRangeFilter().setTemplateFilter(fromStart, fromEnd, isRelativeTime);
      }
      // Registration happens after the filter is configured, so the report is not yet listening
      // while the template values are applied.
      session.addListener(this);
    }
    // A null session is accepted. It clears the session and still fires the event with the old
    // session and null.
    PropertyChangeEvent event = new PropertyChangeEvent(this, "ReportSessionChange", oldSession, session);
    notifyChanged(event);
  }

  public Template getTemplate() {
    return template;
  }

  public void setTemplate(Template template) {
    // The template argument must be non-null because its toString is read. No change event is
    // fired, and the current session's time filter is not updated.
    Template oldTemplate = this.template;
    if (oldTemplate != null) {
      oldTemplate.removeListener(this);
    }
    setTemplateNameAndFolder(template.toString());
    // Listening to the copy means edits made in this report never reach the gallery template that
    // was passed in.
    this.template = new Template(template, null); // work on a copy of the given template
    this.template.addListener(this);
    // The cached part belongs to the previous template. Clearing it lets getCustomReportPart build
    // a fresh one for an interactive template.
    customReportPart = null;
  }

  /**
   * fired for chart template modification
   * 
   * @param refresh
   */
  public void setCustomPartDirty(Boolean refresh) {
    // The event has a null old value and the refresh flag as its new value, under
    // "ReportChartChange".
    PropertyChangeEvent event = new PropertyChangeEvent(this, "ReportChartChange", null, refresh);
    notifyChanged(event);
  }

  /**
   * Resets the custom report part of this report.
   */
  public ChartReturnValue resetCustomReportPart() {
    // Only valid for interactive templates, because getCustomReportPart creates a part only for
    // those.
    return getCustomReportPart().resetCustomReportPart(this);
  }

  public CustomReportPart getCustomReportPart() {
    // Requires a template. For a non-interactive template the stored value is returned as is,
    // which is null unless a part was loaded from XML.
    if ((customReportPart == null) && template.isInteractive()) {
      customReportPart = new CustomReportPart();
    }
    return customReportPart;
  }

  /**
   * Collects measurements whose measurement id is -1, deduplicated by getId, together with the
   * resolvable filter and custom-axis measurements. A null list is replaced by
   * getAllMeasurementElements, and if that also returns null because of a database error, the
   * result is empty. A session is required.
   */
  public List<MeasurementElement> findMeasurementsToImport(List<MeasurementElement> measurementList) {
    List<MeasurementElement> measurementsToImport = new ArrayList<MeasurementElement>();
    StringBuilder errMsg = new StringBuilder(Messages.StatisticDefError);

    if (measurementList == null) {
      measurementList = getAllMeasurementElements();
      if (measurementList == null) {
        return measurementsToImport;
      }
    }

    String sessionPath = session.getSessionData().getPath();
    List<Long> measurIdList = new ArrayList<Long>(measurementList.size());
    for (MeasurementElement measurementElement : measurementList) {
      long measurId = measurementElement.getId();
      // Only the first element with a given id is taken. For example, two elements with id 7 that
      // both have measurement id -1 yield a single copy.
      if ((measurementElement.getMeasurementId() == -1) && !measurIdList.contains(measurId)) {
        MeasurementElement toImport = new MeasurementElement(measurementElement);
        // Each copy keeps its own session path when it has one, and otherwise takes the report's
        // session path.
        if (StringUtils.isEmpty(measurementElement.getSessionPath())) {
          toImport.setSessionPath(sessionPath);
        } else {
          toImport.setSessionPath(measurementElement.getSessionPath());
        }
        measurementsToImport.add(toImport);
        measurIdList.add(measurId);
      }
    }

    /* measurements of the filters and of the custom axes still need resolving */
    List<MeasurementElement> measurementsToResolve = new ArrayList<MeasurementElement>();
    // Measurements used by the template's filters still have to be looked up against the session's
    // statistic definition.
    ArrayList<MeasurementElement> filterMeasurementsList = template.getFilterList().getMeasurementsList();
    if (filterMeasurementsList != null) {
      measurementsToResolve.addAll(filterMeasurementsList);
    }

    // If this is an interactive template, then there could be measurements
    // on the x axis or the correlation measurement.
    if (template.isInteractive()) {

      MeasurementElement xAxis = template.getCustomMeasurements().getXAxisMeasurement();
      if (xAxis != null) {
        // An x-axis measurement listed in SPECIAL_MEASUREMENTS is not looked up in the database.
        if (!MeasurementElement.SPECIAL_MEASUREMENTS.contains(xAxis)) {
          measurementsToResolve.add(xAxis);
        }
      }

      MeasurementElement correlationMeasurement = template.getCustomMeasurements().getCorrelationMeasurement();
      if (correlationMeasurement != null) {
        measurementsToResolve.add(correlationMeasurement);
      }
    }

    // The database is queried only when something needs resolving. On an SQL error an error is
    // shown and only the measurements collected by the first loop are returned.
    if (!measurementsToResolve.isEmpty()) {
      StatisticDefinition statistic;
      try {
        statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(session.getSessionData().getSessionId());
      } catch (SQLException e) {
        MessageUtils.showError(errMsg.append(session.toString()).toString(), e);
        return measurementsToImport;
      }
      ArrayList<MeasurementElement> notFoundList = new ArrayList<MeasurementElement>();
      statistic.getMeasurementElements(measurementsToResolve, notFoundList);
      // Elements reported as not found are dropped before they can be imported.
      measurementsToResolve.removeAll(notFoundList);
    }
    // Unlike the first loop, these elements are updated and added as obtained, without copying.
    // Their session path is always overwritten with the report's session path.
    for (MeasurementElement measurementElement : measurementsToResolve) {
      if (template.isRegression()) {
        measurementElement.setSesionData(session.getSessionData());
      }
      long measurId = measurementElement.getId();
      if ((measurementElement.getMeasurementId() == -1) && !measurIdList.contains(measurId)) {
        measurementsToImport.add(measurementElement);
        measurIdList.add(measurId);
        measurementElement.setSessionPath(sessionPath);
      }
    }
    return measurementsToImport;
  }

  /**
   * Resolves the template's custom measurements and match list against the main session's
   * statistic definition. For regression templates it repeats this for each additional session,
   * tagging every element with its session data and index. Returns null when the main session's
   * statistic cannot be read.
   */
  public List<MeasurementElement> getAllMeasurementElements() {
    StatisticDefinition statistic;
    try {
      statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(session.getSessionData().getSessionId());
    } catch (SQLException e) {
      MessageUtils.showError(Messages.StatisticDefError + session.toString(), e);
      return null;
    }
    List<MeasurementElement> resultMeasurementList = new ArrayList<MeasurementElement>();
    List<MeasurementElement> notFoundList = new ArrayList<MeasurementElement>();
    List<MeasurementElement> measurementsList = template.getCustomMeasurements().getMeasurementsList();
    if (measurementsList != null) {
      resultMeasurementList.addAll(measurementsList);
    }

    if (!resultMeasurementList.isEmpty()) {
      // Elements that the statistic reports as not found are removed, so only measurements present
      // in the session remain.
      statistic.getMeasurementElements(resultMeasurementList, notFoundList);
      resultMeasurementList.removeAll(notFoundList);
    }

    /* add the measurements matched by the match list */
    List<MeasurementMatch> matchList = template.getCustomMeasurements().getMatchList();
    if ((matchList != null) && !matchList.isEmpty()) {
      // The result list is passed together with the match list to the statistic, after the
      // explicit measurements have been resolved.
      statistic.findMeasurementMatchs(resultMeasurementList, matchList);
    }
    /* set the session to all the measurements */
    if (template.isRegression()) {
      for (MeasurementElement measurementElement : resultMeasurementList) {
        measurementElement.setSesionData(session.getSessionData());
      }
      /* find and add to measurementElements the regression measurements */
      List<SessionData> additionalSessions = session.getAdditionalSessions();
      if (additionalSessions != null) {
        int sessionIndex = 0;
        for (SessionData sessionData : additionalSessions) {
          try {
            statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(sessionData.getSessionId());
          } catch (SQLException e) {
            MessageUtils.showError(Messages.StatisticDefError + sessionData.getName(), e);
            // A session whose statistic cannot be read is skipped after showing an error, and
            // sessionIndex is not advanced for it.
            continue;
          }
          List<MeasurementElement> measurementsRegression = new ArrayList<MeasurementElement>();
          List<MeasurementElement> measurements = template.getCustomMeasurements().getMeasurementsList();
          if (measurements != null) {
            for (MeasurementElement measurementElement : measurements) {
              MeasurementElement newElement = new MeasurementElement(measurementElement);
              measurementsRegression.add(newElement);
            }
          }

          // The not-found list is reused, so it is cleared before each additional session.
          notFoundList.clear();
          statistic.getMeasurementElements(measurementsRegression, notFoundList);
          measurementsRegression.removeAll(notFoundList);

          if ((matchList != null) && !matchList.isEmpty()) {
            statistic.findMeasurementMatchs(measurementsRegression, matchList);
          }
          // The index starts at 1 and counts only sessions whose statistic was read. For example,
          // if the first additional session fails and the second succeeds, the second gets index
          // 1.
          sessionIndex++;
          for (MeasurementElement measurementElement : measurementsRegression) {
            measurementElement.setSesionData(sessionData);
            measurementElement.setSessionIndex(sessionIndex);
          }
          resultMeasurementList.addAll(measurementsRegression);
        }
        return resultMeasurementList;
      }
      return resultMeasurementList;
    }
    return resultMeasurementList;
  }

  /**
   * Saves the report file and template subdirectory in the given directory: It
   * will be a subdirectory itself
   * 
   * @param parentDirectory
   */
  public void saveAs(File parentDirectory) throws SaveException {
    // Writes the report to a new location as the ".subrpt" file plus its same-named directory. The
    // parent directory must already exist, and the report's directory and file fields are
    // repointed to the new location.
    log.debug("Start save as report {} to {}", this, parentDirectory);
    // Check the parent directory
    if (!parentDirectory.isDirectory()) {
      throw new SaveException(Messages.Report_ErrorSaving_CouldNotOpenDirectory);
    }

    // Create the report directory
    directory = new File(parentDirectory, getName());
    // An existing directory of the same name is removed before the directory is created again,
    // unless it holds the template files that are about to be copied.
    if (directory.exists()) {
      // Deleting is skipped when the template being copied lives inside this directory, since
      // deleting it would remove the source files. A failure to delete is only logged.
      File templateSource = (template != null) ? template.getDirectory() : null;
      if ((templateSource == null)
          || !templateSource.getAbsolutePath().startsWith(directory.getAbsolutePath() + File.separator)) {
        try {
          FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
          log.error(Messages.ReportEditor_17 + directory.getAbsolutePath(), e);
        }
      }
    }

    // Any failure to create the directory aborts the save with a SaveException.
    if (!directory.mkdir()) {
      String err = NLS.bind(Messages.Report_ErrorSaving_CouldNotCreateDir, this, parentDirectory);
      log.error(err);
      throw new SaveException(err);
    }

    // Create the template directory and save template files
    if (template != null) {
      copyTemplateFiles();

      // Reload the template after copying files
      try {
        // The template is reloaded from its new directory so that its in-memory state matches the
        // copied files.
        template.load();
        template.resolve();
      } catch (GalleryException e) {
        throw new SaveException(Messages.Report_ErrorReloading + directory.getAbsolutePath(), e);
      }
    }

    // Create the report XML file
    reportFile = new File(parentDirectory, getName() + "." + "subrpt");
    if (reportFile.exists()) {
      reportFile.delete();
    }
    try {
      reportFile.createNewFile();
    } catch (IOException e) {
      String msg = NLS.bind(Messages.Report_ErrorSaving_CouldNotCreateFile, this, reportFile);
      log.error(msg, e);
      throw new SaveException(msg, e);
    }

    // Save the report file
    saveReportFile();
    log.debug("Successfully finished saving report {} to {}", this, parentDirectory);
  }

  /**
   * Requires a prior saveAs or load, since directory and reportFile must be set. When the name no
   * longer matches the file's base name, the file and directory are renamed first. For example, a
   * file "Chart1.subrpt" for a report now named "Load" becomes "Load.subrpt" with the directory
   * "Load".
   */
  public void save() throws SaveException {
    log.debug("Started save subreport (chart) {} to {}", this, directory.getParent());

    if (!(FilenameUtils.getBaseName(reportFile.getName()).equals(getName()))) {
      renameReport();
    }

    if (template != null) {
      template.createMetadataFile();
    }

    saveReportFile();

    log.debug("Successfully finished saving report {} to {}", this, directory);
  }

  private void saveReportFile() throws SaveException {
    log.debug("saving report file for report {} under {}", this, directory.getParent());

    // The jrpxml output is written only when a report object exists. Otherwise any existing jrpxml
    // file is left as is.
    if (reportObject != null) {
      StringBuilder outputFile = new StringBuilder(directory.getAbsolutePath());
      outputFile.append(File.separator).append(getName()).append(".").append("jrpxml");
      TemplateUtils.saveJRpxmlFile(reportObject, outputFile.toString());
    }

    Document document = XmlUtils.createNewDocument();
    // A null parent makes the report element the document root.
    serializeToXml(null, document);
    XmlUtils.saveDocumentToFile(document, reportFile);
  }

  private void renameReport() throws SaveException {
    String oldReportName = reportFile.getName();
    String newReportName = getName() + "." + "subrpt";

    File newReportFile = new File(reportFile.getParent(), newReportName);
    // The rename stops before changing anything when the target ".subrpt" file already exists.
    if (newReportFile.exists()) {
      throw new SaveException(NLS.bind(Messages.Report_ErrorRename_DirectoryExists, getName()));
    }

    ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();

    // Change the name
    projectModel.renameSubReport(oldReportName, newReportName);

    if (!reportFile.renameTo(newReportFile)) {
      throw new SaveException(Messages.Report_ErrorRename_CannotRenameDir + newReportFile.getName());
    }
    reportFile = newReportFile;

    // Rename the main report directory
    File newDirectory = new File(directory.getParent(), getName());
    // The directory is renamed after the file, using the current name, so the two stay paired by
    // base name.
    if (!directory.renameTo(newDirectory)) {
      throw new SaveException("Could not rename report directory to:" + newDirectory.getName());
    }
    directory = newDirectory;
    if (template != null) {
      // The template lives inside the renamed directory, so its directory reference has to be
      // updated as well.
      File templateDirectory = new File(directory, template.getName());
      getTemplate().setDirectory(templateDirectory);
    }
  }

  private void copyTemplateFiles() throws SaveException {
    // The template directory is named after the template inside the report directory. It must not
    // exist yet, or creating it fails.
    File templateDirectory = new File(directory, template.getName());
    if (!templateDirectory.mkdir()) {
      String msg = NLS.bind(Messages.Report_ErrorSaving_CannotCreateDir, this, directory);
      log.error(msg);
      throw new SaveException(msg);
    }
    try {
      // Files are copied while the template still points at its source directory, and the template
      // is repointed only after the copy succeeds.
      template.copyFiles(templateDirectory);
    } catch (GalleryException e1) {
      String msg = Messages.Report_ErrorSaving_CannotCopyTemplate;
      log.error(msg, e1);
      throw new SaveException(msg, e1);
    }
    template.setDirectory(templateDirectory);
    // The metadata file is written into the new template directory.
    template.createMetadataFile();

    // If there is a system.xml custom metadata file, delete it
    File customMetadataFile = Utils.getFile(templateDirectory, "system.xml");
    // A system.xml file found in the copied template directory is deleted and not kept with the
    // report.
    if (customMetadataFile != null) {
      customMetadataFile.delete();
    }
  }

  /**
   * Loads the report from the given subreport file and its directory.
   */
  public void load(String reportFilePath) throws LoadException {
    log.debug("Loading subreport (chart) file from: " + reportFilePath);

    // The name comes from the file's base name, and the directory is the sibling with that name.
    // Both must exist, and directory must be set before loadFromXml, which resolves the template
    // directory against it.
    this.reportFile = new File(reportFilePath);
    if ((reportFile == null) || !reportFile.isFile()) {
      log.error(Messages.Report_ErrorLoading_ReportNotValid);
      throw new LoadException(Messages.Report_ErrorLoading_ReportNotValid);
    } else {
      this.name = FilenameUtils.getBaseName(reportFile.getName());
      this.directory = new File(reportFile.getParentFile(), name);
      if (directory == null || !directory.isDirectory()) {
        log.error(Messages.Report_ErrorLoading_InvalidDir);
        throw new LoadException(Messages.Report_ErrorLoading_InvalidDir);
      }

      Document document = XmlUtils.loadDocumentFromFile(reportFile);
      if (document == null) {
        throw new LoadException("Error loading XML Report file : " + reportFilePath);
      }

      // Load the Report attributes
      loadFromXml(document.getDocumentElement());

      // Load the JR report file
      File JRpxmlFile = Utils.getFile(directory, "jrpxml");
      if (JRpxmlFile != null) {
        Object reportObject = TemplateUtils.loadJRpxmlFile(JRpxmlFile.getPath());
        setReportObject(reportObject);
      }
      log.debug("Report {} loaded successfully from {}", this, reportFile);
    }
  }

  /**
   * Removes the ".subrpt" file and the report directory. An IO failure is only logged, so the
   * caller is not told that the removal was incomplete.
   */
  public void delete() {
    try {
      if (reportFile != null && reportFile.exists()) {
        FileUtils.forceDelete(reportFile);
      }
      if ((directory != null) && directory.exists()) {
        FileUtils.deleteDirectory(directory);
      }
    } catch (IOException e) {
      log.error(Messages.ReportEditor_17 + directory.getAbsolutePath(), e);
    }
  }

  /**
   * @return the user chart settings file if it exists, otherwise the system
   *         chart settings file if it exists, otherwise null
   */
  public File getChartSettings() {
    // A template is required. The user settings take precedence over the system settings.
    File userChartSettings = new File(template.getDirectory(), "userChart.xml");
    if (userChartSettings.exists()) {
      return userChartSettings;
    }
    File systemChartSettings = new File(template.getDirectory(), "systemChart.xml");
    if (systemChartSettings.exists()) {
      return systemChartSettings;
    }
    return null;
  }

  @Override
  public String getCollectionXmlTag() {
    return null;
  }

  @Override
  public String getXmlTag() {
    return "report";
  }

  @Override
  public void serializeToXml(Element parent, Document document) {
    Element reportElement = document.createElement(getXmlTag());
    // The attribute holds whatever setTemplateNameAndFolder last stored.
    reportElement.setAttribute("original_template", getTemplateNameAndFolder());
    if (session != null) {
      session.serializeToXml(reportElement, document);
    }
    if (template != null) {
      Element templatElement = document.createElement("template");
      // Only the template directory name is stored. On load it is resolved against the report
      // directory.
      templatElement.setAttribute("directory", template.getName());
      reportElement.appendChild(templatElement);
    }
    if (customReportPart != null) {
      customReportPart.serializeToXml(reportElement, document);
    }

    // With a parent the report element is nested. Otherwise it becomes the document root, which is
    // how saveReportFile uses it.
    if (parent != null) {
      parent.appendChild(reportElement);
    } else {
      document.appendChild(reportElement);
    }
  }

  @Override
  public void loadFromXml(Element rootElement) throws LoadException {
    // Expects directory to be set already. getElementsByTagName searches all descendants, not only
    // direct children. A missing template element is allowed, but more than one is rejected.
    if (rootElement != null && rootElement.getNodeName().equals(getXmlTag())) {
      this.nameAndFolder = rootElement.getAttribute("original_template");
      NodeList elements = rootElement.getElementsByTagName("template");
      if (elements.getLength() > 0) {
        if (elements.getLength() != 1) {
          // This will ignore all but the first instance of a template reference
          // and may cause problems. Throw an error.
          log.error(Messages.Report_ErrorLoading_InvalidXmlMultipleTmple);
          throw new LoadException(Messages.Report_ErrorLoading_InvalidXmlMultipleTmple);
        }

        Element templateElement = (Element) elements.item(0);
        String templateDirectoryName = templateElement.getAttribute("directory");
        // A blank directory attribute is rejected because the template location could not be
        // found.
        if (StringUtils.isBlank(templateDirectoryName)) {
          log.error(Messages.Report_ErrorLoading_InvalidXmlNoDir);
          throw new LoadException(Messages.Report_ErrorLoading_InvalidXmlNoDir);
        }

        // Set the Template Directory
        File templateDirectory = new File(directory, templateDirectoryName);
        if ((templateDirectory == null) || !templateDirectory.isDirectory()) {
          log.error(Messages.Report_ErrorLoading_InvalidTemplateDir + directory.getAbsolutePath());
          throw new LoadException(Messages.Report_ErrorLoading_InvalidTemplateDir + directory.getAbsolutePath());
        }

        // When loading the template from XML, go ahead and load the entire
        // Template object
        template = new Template(templateDirectory, null);
        template.addListener(this);
        try {
          template.load();
          template.resolve();
        } catch (GalleryException e) {
          log.error(Messages.Report_ErrorLoading_ErrorLoadingFrom + templateDirectory.getAbsolutePath(), e);
          throw new LoadException(Messages.Report_ErrorLoading_ErrorLoadingFrom + templateDirectory.getAbsolutePath(), e);
        }
      }

      // Load Session XML
      elements = rootElement.getElementsByTagName("session");
      if (elements.getLength() > 0) {
        Element sessionElement = (Element) elements.item(0);
        // Only the first session element is used. It is assigned directly rather than through
        // setSession, so the template time filter is not reapplied and no ReportSessionChange
        // event is fired. It also becomes the model's current session.
        session = new Session(sessionElement);
        ServiceLocator.getModelServiceProvider().setCurrentSession(session);
        session.addListener(this);
      }

      // Load Custom chart XML
      elements = rootElement.getElementsByTagName("customReport");
      if (elements.getLength() > 0) {
        Element customElement = (Element) elements.item(0);
        try {
          customReportPart = new CustomReportPart(customElement);
        } catch (LoadException e) {
          // An invalid custom part is only logged, and the report loads without it.
          log.warn("The custom report part is not valid :", e);
        }
      }
    } else {
      log.error(Messages.Report_ErrorLoading_InvalidXmlNoRoot);
      throw new LoadException(Messages.Report_ErrorLoading_InvalidXmlNoRoot);
    }
  }

  /**
   * Requires a template and a session. The time filter query is appended first and the template's
   * filter list after it, into the same builder. The result is an empty string when neither filter
   * is active.
   */
  public String createFilterString() {
    FilterList filterList = template.getFilterList();
    FilterTimeRange timeFilter = session.getTimeRangeFilter();
    StringBuilder filter_query = new StringBuilder();
    if (timeFilter.isTimeFilterEnable() && timeFilter.isTimeFilterActive()) {
      timeFilter.getQuery(filter_query);
      log.debug("time Filter : " + filter_query.toString());
    }
    if (filterList.isActive()) {
      filterList.getQuery(filter_query);
      log.debug("filter List : " + filter_query.toString());
    }
    return filter_query.toString();
  }

  public boolean isReady() {
    // Ready means both a template and a session are set.
    if (template != null && session != null) {
      return true;
    }
    return false;
  }

  public boolean exists() {
    // Both the report directory and the ".subrpt" file must exist on disk.
    if ((directory != null) && directory.exists()) {
      if (reportFile != null && reportFile.exists()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses only reportFile, to stay consistent with equals. A report without a file hashes to 31.
    result = prime * result + ((this.reportFile == null) ? 0 : reportFile.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Report other = (Report) obj;
    // A report without a file is equal only to itself, through the identity check above, and never
    // to another unsaved report.
    if (reportFile == null) {
      return false;
    } else if (!reportFile.equals(other.reportFile)) {
      return false;
    }
    return true;
  }

  public void setStaticReturnValue(Integer returnValue) {
    // The Integer is unboxed, so a null argument throws NullPointerException.
    this.staticReturnValue = returnValue;
  }

  public int getStaticReturnValue() {
    return staticReturnValue;
  }
}
