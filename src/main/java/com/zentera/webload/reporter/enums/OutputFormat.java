package com.zentera.webload.reporter.enums;

/**
 * The Enum OutputFormat.
 */
public enum OutputFormat {
		DOC("*.doc", "Word Document(*.doc)"), // Word Document(*.doc)
		PDF("*.pdf", "PDF (*.pdf)"), // ADobe pdf
		XLSX("*.xlsx", "Excel Workbook(*.xlsx)"), 
		XLS("*.xls", "Excel 97-2003 (*.xls)"), // Excel Worksheet
		HTML("*.html", "HTML (*.html)"), // Web page
		RTF("*.rtf", "Rich Text Format(*.rtf)"), // Rich text Format(*.rtf)
		ODT("*.odt", "OpenDocument Text (*.odt)"), // OpenOffice/StarOffice Writer
		CSV("*.csv", "CSV(Comma delimited) (*.csv)"),
		JUNIT("*.xml", "JUnit XML format (validation results) (*.xml)"),
		/**
		 * RAW has the same extension and filter text as CSV, which makes them indistinguishable by
		 * extension alone.
		 */
		RAW("*.csv", "CSV(Comma delimited) (*.csv)"),
		;
		
		private String fileExtension;
		private String filterName;
		
		private OutputFormat(String fileExtension, String filterName) {
			this.fileExtension = fileExtension;
			this.filterName = filterName;
		}
		
		/**
		 * Gets the fileExtension.
		 * 
		 * @return the fileExtension
		 */
		public String getfileExtension(){
			return fileExtension;
		}
		
		/**
		 * Gets the filterName.
		 * 
		 * @return the filterName
		 */
		public String getfilterName(){
			return filterName;
	   }
	  
	  /**
		 * Gets the fileExtensions.
		 * 
		 * @return the fileExtensions
		 */
	  public static String[] getfileExtensions() {
		  // The last two constants, JUNIT and RAW, are left out of the extension, filter and
		  // format arrays, so they must stay at the end of the enum; adding a constant after them
		  // would drop a different one.
		  String[] fileExtensions = new String[OutputFormat.values().length - 2];
		    for (int i = 0; i < OutputFormat.values().length - 2; i++) {
		    	fileExtensions[i] = OutputFormat.values()[i].getfileExtension();
		    }
		    return fileExtensions;
		  }
	  
	  /**
	    * Gets the filterNames.
	    * 
	    * @return the filterNames
	    */
	  public static String[] getfilterNames() {
		  String[] filterNames = new String[OutputFormat.values().length - 2];
		    for (int i = 0; i < OutputFormat.values().length - 2; i++) {
		    	filterNames[i] = OutputFormat.values()[i].getfilterName();
		    }
		    return filterNames;
		  }
	  
	  /**
		 * Gets the formatStrings.
		 * 
		 * @return the formatStrings
		 */
	  public static String[][] getformatStrings() {
		  // Both columns of each row hold the constant name.
		  String[][] strings = new String[OutputFormat.values().length - 2][2];
		    for (int i = 0; i < OutputFormat.values().length - 2; i++) {
		    	strings[i][0] = OutputFormat.values()[i].name();
		    	strings[i][1] = OutputFormat.values()[i].name();
		    }
		    return strings;
		  }
}
