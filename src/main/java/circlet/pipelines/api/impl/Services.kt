/*
 * Adds extension functions on ApiService that each return a new proxy wrapping the receiver and
 * implementing one pipelines service interface. For example, apiService.logService() returns a
 * LogServiceProxy built on that same ApiService. Each call creates a new proxy, and nothing here
 * caches it, so callers who want to reuse one must keep the returned object.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.AutomationProjectSettingsService
import circlet.pipelines.api.ComputePoolsService
import circlet.pipelines.api.ComputeTaskExecutionService
import circlet.pipelines.api.ComputeTaskLogService
import circlet.pipelines.api.DslEvaluationService
import circlet.pipelines.api.JobEstimationService
import circlet.pipelines.api.JobParamService
import circlet.pipelines.api.LogService
import circlet.pipelines.api.ResourcesStatusService
import circlet.platform.client.ApiService

fun ApiService.logService(): LogService = LogServiceProxy(this)
fun ApiService.computeTaskLogService(): ComputeTaskLogService = ComputeTaskLogServiceProxy(this)
fun ApiService.jobEstimationService(): JobEstimationService = JobEstimationServiceProxy(this)
fun ApiService.jobParamService(): JobParamService = JobParamServiceProxy(this)
fun ApiService.computeTaskExecutionService(): ComputeTaskExecutionService = ComputeTaskExecutionServiceProxy(this)

fun ApiService.computePoolsService(): ComputePoolsService = ComputePoolsServiceProxy(this)
fun ApiService.dslEvaluationService(): DslEvaluationService = DslEvaluationServiceProxy(this)
fun ApiService.resourcesStatusService(): ResourcesStatusService = ResourcesStatusServiceProxy(this)
fun ApiService.automationProjectSettingsService(): AutomationProjectSettingsService = AutomationProjectSettingsServiceProxy(this)
