package com.zentera.webload.reporter.enums;

/**
 * The Enum ValidationSeverity.
 */
public enum ValidationSeverity {
	
	/** The NONE. */
	NONE    (0, null,                          "",          "Success"),
	
	/** The INFO. */
	INFO    (1, "dialog_messasge_info_image",  "info.gif",  null),
	
	/** The WARN. */
	WARN    (2, "dialog_messasge_warning_image", "warning.gif", "Warning"),
	
	/** The ERROR. */
	ERROR   (3,"dialog_message_error_image",   "error.gif", "Error"),
	
	/** The FATAL. */
	FATAL   (4, "dialog_message_error_image",  "error.gif", "Error"),
	;

	private final int priority;
	private final String jasperResourceName;
	private final String jfaceIconId;
	private String level;
	
	private ValidationSeverity(int priority, String jfaceIconId, String jasperResourceName, String level){
		this.priority = priority;
		this.jfaceIconId = jfaceIconId;
		this.jasperResourceName = jasperResourceName;
		this.level = level;
	}
	
	/**
	 * Gets the priority.
        * @return the priority
	 */
	public int getPriority(){
		return this.priority;
	}
	
	/**
	 * Gets the icon id for jface.
        * @return the icon id
	 */
	public String getJfaceIconId(){
		return this.jfaceIconId;
	}
	
	/**
	 * Gets the icon id for the editor.
	 * 
	 * @return the icon id
	 */
	public String getEditorIconId(){
		// The editor icon id comes from the class and constant names, so renaming either changes
		// the id.
		return ValidationSeverity.class.getName() + "."+ this.name();
	}
	
	/**
	 * Gets the jasper resource name.
        * @return the jasperResourceName
	 */
	public String getJasperResourceName() {
		return jasperResourceName;
	}

	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * Gets the severity with the given priority.
	 * 
	 * @param returnValue the priority to look up
	 * @return the matching severity, or null if there is none
	 */
	public static ValidationSeverity getById(Integer returnValue) {
		// A null priority returns null instead of failing in equals.
		if (returnValue == null){
			return null;
		}
		for (ValidationSeverity v : values()){
			// The boxed Integer is compared against an autoboxed int, so the match is by value;
			// priorities 0 to 4 are the only ones that resolve.
			if (returnValue.equals(v.getPriority())){
				return v;
			}
		}
		return null;
	}

}
