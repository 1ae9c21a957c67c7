/*
 * Receives progress reports; the main screen forwards them to its progress views.
 */
package com.fenvalix.number;

public interface ProgressContext {
	
	void update(int message, int operationStep,	int totalOperationSteps, int executionStep,	int totalExecutionSteps);

}
