/*
 * Implements ExternalChecksService as a client-side proxy in which each method packs its arguments
 * into a JSON object and hands it to the shared ApiService, which performs the remote call named
 * by a service string and a method string. Nullable arguments are written only when non-null, so
 * absent values are left out of the payload rather than sent as nulls. Methods that return data
 * pass a parser for a list of ExternalCheckDTO. The channel method also opens a flux subscription
 * whose events are parsed separately from its initial snapshot. No state is kept between calls
 * apart from the ApiService itself.
 */
package circlet.code.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.code.api.ExecutionStatus
import circlet.code.api.ExternalCheckChangedEvent
import circlet.code.api.ExternalCheckDTO
import circlet.code.api.ExternalChecksService
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import libraries.coroutines.extra.LifetimeSource

import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jsonObjectNode

internal class ExternalChecksServiceProxy(val __service: ApiService
) : ExternalChecksService {
  /**
   * Runs once per proxy, registering the fixed version identifier for "ExternalChecksService" with
   * the ApiService before any call can be made through this instance.
   */
  init {__service.registerVersion("ExternalChecksService", "fca642c3b39f4b330cfb16c139a74cd5f8b767cd") }
  /**
   * Sends the check as one JSON object: the required strings are always written, while branch,
   * changes, timestamp and description appear only when they are non-null.
   */
  override suspend fun addExternalCheck(project: ProjectIdentifier, repository: String, branch: String?, revision: String, changes: List<String>?, executionStatus: ExecutionStatus, url: String, externalServiceName: String, taskName: String, taskId: String, timestamp: Long?, description: String?
  ): Unit  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     // The project identifier is nested under the "project" key through its own serializer, which
     // receives the service registry.
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
    this.put("repository",  repository)
    run {// branch
      if (branch != null) {
        this.put("branch",  branch)
      }

    }
    this.put("revision",  revision)
    run {// changes
      // A null list drops the key entirely, whereas an empty list still sends "changes" as an
      // empty array.
      if (changes != null) {
        "changes".putArray { changes.forEach { push(it) } }
      }

    }
    run {// executionStatus
     this.putContext("executionStatus").run {
        // Unlike project, the status serializer writes straight into the context without going
        // through a value block.
        executionStatus.jsonify_ExecutionStatus(this, __service.registry) }
    }
    this.put("url",  url)
    this.put("externalServiceName",  externalServiceName)
    this.put("taskName",  taskName)
    this.put("taskId",  taskId)
    // For example, with timestamp = null and description = null the payload carries no "timestamp"
    // or "description" keys at all.
    run {// timestamp
      if (timestamp != null) {
        this.put("timestamp",  timestamp)
      }

    }
    run {// description
      if (description != null) {
        this.put("description",  description)
      }

    }
})

    return __service.makeCall("ExternalChecksService", "addExternalCheck", _payload, true,)
  }
  /**
   * Builds exactly the same payload as addExternalCheck; only the remote method name "addStatus"
   * differs.
   */
  override suspend fun addStatus(project: ProjectIdentifier, repository: String, branch: String?, revision: String, changes: List<String>?, executionStatus: ExecutionStatus, url: String, externalServiceName: String, taskName: String, taskId: String, timestamp: Long?, description: String?
  ): Unit  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
    this.put("repository",  repository)
    run {// branch
      if (branch != null) {
        this.put("branch",  branch)
      }

    }
    this.put("revision",  revision)
    run {// changes
      if (changes != null) {
        "changes".putArray { changes.forEach { push(it) } }
      }

    }
    run {// executionStatus
     this.putContext("executionStatus").run {
        executionStatus.jsonify_ExecutionStatus(this, __service.registry) }
    }
    this.put("url",  url)
    this.put("externalServiceName",  externalServiceName)
    this.put("taskName",  taskName)
    this.put("taskId",  taskId)
    run {// timestamp
      if (timestamp != null) {
        this.put("timestamp",  timestamp)
      }

    }
    run {// description
      if (description != null) {
        this.put("description",  description)
      }

    }
})

    return __service.makeCall("ExternalChecksService", "addStatus", _payload, true,)
  }
  /**
   * The payload holds only the project; checkServiceOld builds the same payload under a different
   * remote method name.
   */
  override suspend fun checkService(project: ProjectIdentifier
  ): Unit  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
})

    return __service.makeCall("ExternalChecksService", "checkService", _payload, true,)
  }
  override suspend fun checkServiceOld(project: ProjectIdentifier
  ): Unit  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
})

    return __service.makeCall("ExternalChecksService", "checkServiceOld", _payload, true,)
  }
  override suspend fun getCommitStatusesForCommit(project: ProjectIdentifier, repository: String, revision: String
  ): List<ExternalCheckDTO>  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
    this.put("repository",  repository)
    this.put("revision",  revision)
})

    // makeCallNotNull decodes the response with the list parser, so the result is a List of
    // ExternalCheckDTO rather than Unit.
    return __service.makeCallNotNull("ExternalChecksService", "getCommitStatusesForCommit", _payload, true, ) { json, context -> json.parse_List_ExternalCheckDTO(context)}
  }
  override suspend fun getExternalChecksForCommit(project: ProjectIdentifier, repository: String, revision: String
  ): List<ExternalCheckDTO>  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
    this.put("repository",  repository)
    this.put("revision",  revision)
})

    return __service.makeCallNotNull("ExternalChecksService", "getExternalChecksForCommit", _payload, true, ) { json, context -> json.parse_List_ExternalCheckDTO(context)}
  }
  override suspend fun getExternalChecksForCommitChannel(lifetime: LifetimeSource, project: ProjectIdentifier, repository: String, revision: String
  ): InitializedChannel<ExternalCheckChangedEvent, List<ExternalCheckDTO>?>  {
    val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
    run {// project
     this.putContext("project").run {
        value { project.jsonify_ProjectIdentifier(this, __service.registry) }}
    }
    this.put("repository",  repository)
    this.put("revision",  revision)
})

    // Each call gets its own flux id from nextId(); if nextId() returns 7, the id is
    // "ExternalChecksService::getExternalChecksForCommitChannel/7".
    val fluxId = FluxId<ExternalCheckChangedEvent>("ExternalChecksService::getExternalChecksForCommitChannel/${__service.nextId()}")
    // Every incoming packet is parsed with a fresh CallContext, and the channel is bound to the
    // given lifetime.
    val channel = channel<ExternalCheckChangedEvent>(fluxId, __service, lifetime, {packet ->  val context = circlet.platform.client.CallContext(__service); ParseResult(packet.payload.parse_ExternalCheckChangedEvent(context),context)})
    // The initial snapshot is fetched through the "flux/" prefixed service name with the same flux
    // id in PacketMeta, which ties it to the channel opened above; unlike the other calls in this
    // class, it passes false as the fourth argument.
    val initial = __service.makeCallNotNull("flux/ExternalChecksService", "getExternalChecksForCommitChannel", _payload, false, PacketMeta(fluxId = fluxId.fluxId), ) { json, context -> json.parse_List_ExternalCheckDTO(context)}
    // The caller receives the live event channel and the initial list together in one object.
    return InitializedChannel(channel, initial)
  }
}
