package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.gallery.ReloadGalleryAction;

import org.junit.jupiter.api.Test;

/**
 * Gallery view jobs, run inside the started program.
 */
class GalleryJobsTest {

	@Test
	void reloadGalleryLoadsTheShippedTemplatesAndPortfolio() {
		new ReloadGalleryAction().run();
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		assertNotNull(gallery.findGalleryElementByName("Session Statistics", Template.class, false));
		assertNotNull(gallery.findGalleryElementByName("Measurement Chart", Template.class, false));
		assertNotNull(gallery.findGalleryElementByName("Summary Portfolio", Portfolio.class, false));
	}
}
