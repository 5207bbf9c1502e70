/*
 * Holds the application's model state: the template gallery, the recent-reports history, the open
 * project report, the configured parameters and the session the user is working on. The gallery
 * and history are injected through setters, and both start and stop rely on the history being set
 * first. start loads the gallery, loads the history and creates a fresh ProjectReport. stop saves
 * the history and reports whether the project closed, so it needs start to have run. The current
 * session is held privately, and each read or write of it builds a new Session object around the
 * same session data.
 */
package com.zentera.webload.reporter.services;

import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.exceptions.ServiceStartException;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.util.List;

public class ModelServiceProvider {

	private TemplateGallery templateGallery;
	private RecentHistoryHolder recentReportsHistory;
	private ProjectReport projectModel;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or set it
	 * without the accessors.
	 */
	List<Parameter> configuredParameters;
	private Session currentSession;

	public TemplateGallery getGallery() {
		return templateGallery;
	}

	
	public void setGallery(TemplateGallery templateGallery) {
		this.templateGallery = templateGallery;
	}

	public ProjectReport getProjectModel() {
		return projectModel;
	}

	public RecentHistoryHolder getRecentReportsHistory() {
		return recentReportsHistory;
	}

	public void setRecentReportsHistory(RecentHistoryHolder recentHistory) {
		this.recentReportsHistory = recentHistory;
	}

	/**
	 * A new ProjectReport replaces any earlier one on each start, so a report opened before a
	 * restart is no longer reachable here.
	 */
	public void start() {
		loadGallery();
		recentReportsHistory.load();
		projectModel = new ProjectReport();
	}

	public void loadGallery() {
		// Without a gallery, loading is skipped quietly; load failures are shown to the user and
		// do not stop start.
		if (templateGallery != null) {
			try {
				templateGallery.load();
			} catch (GalleryException e) {
				MessageUtils.showError("Exception occurred while loading gallery", e);
			}
		}
	}

	public boolean stop() throws ServiceStartException {
		recentReportsHistory.save();
		// The boolean comes straight from ProjectReport.close and is passed up through
		// ServiceLocator.stop.
		return projectModel.close();
	}
	
	
	public List<Parameter> getConfiguredParameters() {
		return configuredParameters;
	}

	public void setConfiguredParameters(List<Parameter> parameters) {
		this.configuredParameters = parameters;
	}
	
	public void setCurrentSession(Session historySession) {
		 // Stores a new Session rather than the argument, so later changes the caller makes to its
		 // own Session object do not reach the stored one.
		 currentSession = new Session(historySession.getSessionData());
		 List<SessionData> additionalSessions = historySession.getAdditionalSessions();
		if( additionalSessions != null) {
			currentSession.setAdditionalSessions(additionalSessions);
		}
	}
	
	public Session getCurrentSession() {
		if( currentSession == null) {
			return null;
		}
		// Hands out a new Session with the same main and additional session data, so callers
		// cannot swap the stored object itself.
		Session newSession = new Session(currentSession.getSessionData());
		List<SessionData> additionalSessions = currentSession.getAdditionalSessions();
		if( additionalSessions != null) {
			newSession.setAdditionalSessions(additionalSessions);
		}
		return newSession;
	}
	
	public void deleteFromCurrentSession(SessionData sessionData) {
		if(currentSession == null) {
			return;
		}
		boolean isDeleted = currentSession.deleteSessionData(sessionData);
		// the current session is cleared when the deletion reports false
		if(!isDeleted) {
			currentSession = null;
		}
	}
	
	
	/**
	 * Reads the main session data directly, without building a new Session as getCurrentSession
	 * does.
	 */
	public SessionData getMainSession() {
		if(currentSession == null) {
			return null;
		}
		return currentSession.getSessionData();
	}


	/**
	 * Replaces the current session with one that has only the given main session data, so any
	 * additional sessions held before are dropped.
	 */
	public void setMainSession(SessionData sessionSelected) {
		// Implicitly set the currentSession
		this.currentSession = new Session(sessionSelected);
		
	}
}
