/*
 * A serializable holder for a voice command's module, action, form data and patient.
 */
package org.lanvalio.chaaps.apiAI.utils;

import java.io.Serializable;

public class VoiceObject implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	public String				module;

	public String				action;

	public Object				form_data;


	public String				patient;

}
