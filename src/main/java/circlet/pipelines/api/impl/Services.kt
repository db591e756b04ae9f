package circlet.pipelines.api.impl

import circlet.pipelines.api.AutomationProjectSettingsService
import circlet.pipelines.api.ComputePoolsService
import circlet.pipelines.api.DslEvaluationService
import circlet.pipelines.api.ResourcesStatusService
import circlet.platform.client.ApiService

fun ApiService.computePoolsService(): ComputePoolsService = ComputePoolsServiceProxy(this)
fun ApiService.dslEvaluationService(): DslEvaluationService = DslEvaluationServiceProxy(this)
fun ApiService.resourcesStatusService(): ResourcesStatusService = ResourcesStatusServiceProxy(this)
fun ApiService.automationProjectSettingsService(): AutomationProjectSettingsService = AutomationProjectSettingsServiceProxy(this)
