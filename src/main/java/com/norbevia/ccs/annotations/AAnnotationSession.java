package com.norbevia.ccs.annotations;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;

/**
 * Annotation operations for one report store. The overloads without contextJson and metadataJson
 * take their contexts and metadata from the session's own report state. The overloads that have
 * them build both from the caller's JSON instead. In AnnotationSession, the overloads without
 * parameter values, slider details and filter details pass null for all three. getAnnotations
 * returns the literal string "empty" only when the service holds no annotations for the store. If
 * annotations exist but none match the supplied contexts, the result is an empty JSON array, "[]".
 * addAnnotation returns the annotation element of the service reply as XML, not JSON.
 */
public interface AAnnotationSession
{
	/**
	 * Get the annotations for the storeID passed into the session.
	 *
	 * @return JSON object containing annotations
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String getAnnotations() throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;


	/**
	 * Add an annotation to a specified context.
	 *
	 * @param contextId
	 *            String ID of the context.
	 * @param text
	 *            String text of the new annotation.
	 * @param layoutElementId
	 *            String ID of the layout element the annotation belongs to.
	 * @param parameterValues
	 *            JSON object containing the parameter values.
	 * @param sliderDetails
	 *            JSON object containing the slider details.
	 * @param filterDetails
	 *            JSON object containing the filter details.
	 * @return XML of the created annotation.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String addAnnotation(String contextId, String text, String layoutElementId, String parameterValues, String sliderDetails, String filterDetails)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;


	/**
	 * Add an annotation to a specified context.
	 *
	 * @param contextId
	 *            String ID of the context.
	 * @param text
	 *            String text of the new annotation.
	 * @param layoutElementId
	 *            String ID of the layout element the annotation belongs to.
	 * @return XML of the created annotation.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String addAnnotation(String contextId, String text, String layoutElementId) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;


	/**
	 * Get the annotations for the storeID passed into the session on the specified context.
	 *
	 * @param contextJson
	 *            JSON string representing the context information.
	 * @param metadataJson
	 *            JSON string representing the metadata associated with the context.
	 * @return JSON array of the annotations associated with the context, or "empty" if there are none.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String getAnnotations(String contextJson, String metadataJson) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;


	/**
	 * Add an annotation to a specified context.
	 *
	 * @param contextJson
	 *            JSON string representing the context information.
	 * @param metadataJson
	 *            JSON string representing the metadata associated with the context.
	 * @param contextId
	 *            String ID of the context.
	 * @param text
	 *            String text of the new annotation.
	 * @param layoutElementId
	 *            String ID of the layout element the annotation belongs to.
	 * @param parameterValues
	 *            JSON object containing the parameter values.
	 * @param sliderDetails
	 *            JSON object containing the slider details.
	 * @param filterDetails
	 *            JSON object containing the filter details.
	 * @return XML of the created annotation.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String addAnnotation(String contextJson, String metadataJson, String contextId, String text, String layoutElementId, String parameterValues, String sliderDetails,
			String filterDetails) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;


	/**
	 * Add an annotation to a specified context.
	 *
	 * @param contextJson
	 *            JSON string representing the context information.
	 * @param metadataJson
	 *            JSON string representing the metadata associated with the context.
	 * @param contextId
	 *            String ID of the context.
	 * @param text
	 *            String text of the new annotation.
	 * @param layoutElementId
	 *            String ID of the layout element the annotation belongs to.
	 * @return XML of the created annotation.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public abstract String addAnnotation(String contextJson, String metadataJson, String contextId, String text, String layoutElementId) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException;

}
