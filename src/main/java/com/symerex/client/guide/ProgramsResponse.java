/*
 * Carries the outcome of a ProgramsRequest: the request itself, a nested list of programs, an
 * error message and an error type.
 */
package com.symerex.client.guide;

import java.util.List;

public class ProgramsResponse {
	private ProgramsRequest mRequest;
	/**
	 * Nested list is kept exactly as passed in; this class does not impose what the outer and
	 * inner levels group.
	 */
	private List<List<Program>> mPrograms;
	private String mErrorMessage;
	private TVGuide.ErrorType mErrorType;
	
	/**
	 * This form always records SUCCESS, even when a non-null errorMessage is passed.
	 */
	public ProgramsResponse(ProgramsRequest request,
			List< List<Program> > programs, String errorMessage) {

		mRequest = request;
		mPrograms = programs;
		mErrorMessage = errorMessage;
		mErrorType  = TVGuide.ErrorType.SUCCESS;
	}

	public ProgramsResponse(ProgramsRequest request,
			List< List<Program> > programs, String errorMessage, TVGuide.ErrorType errorType) {
		mRequest = request;
		mPrograms = programs;
		mErrorMessage = errorMessage;
		mErrorType = errorType;
	}

	public ProgramsRequest getRequest() {
		return mRequest;
	}

	public List< List<Program> > getPrograms() {
		return mPrograms;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public TVGuide.ErrorType getErrorType() {
		return mErrorType;
	}
}
