/*
 * Implements ComputePoolsService on the client by turning each call's arguments into one JSON
 * object, with one key per parameter, and sending it through the shared ApiService. One-shot
 * methods send that payload with makeCall, or with makeCallNotNull plus a parse_ function that
 * decodes the reply. find and findAll first open a channel under a fresh FluxId, then fetch the
 * initial value with that id attached, and return both as an InitializedChannel. Nested DTOs are
 * written by jsonify_ helpers that read __service.registry. Building the proxy registers a version
 * for the service name with the ApiService.
 */
package circlet.pipelines.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.pipelines.api.ComputePoolChangedEvent
import circlet.pipelines.api.ComputePoolDTO
import circlet.pipelines.api.ComputePoolFormDTO
import circlet.pipelines.api.ComputePoolIdentifier
import circlet.pipelines.api.ComputePoolProjectConfigurationDTO
import circlet.pipelines.api.ComputePoolProjectConfigurationItemDTO
import circlet.pipelines.api.ComputePoolStateDTO
import circlet.pipelines.api.ComputePoolsService
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory

import libraries.coroutines.extra.LifetimeSource

import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

@Suppress("RemoveExplicitTypeArguments", "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "UnusedImport", "RemoveRedundantBackticks", "ConvertSecondaryConstructorToPrimary", "RedundantSemicolon", "RedundantVisibilityModifier", "LocalVariableName", "RedundantSetter", "RedundantGetter")
internal class ComputePoolsServiceProxy internal constructor(val __service: ApiService) : ComputePoolsService {
  override suspend fun attachWorkersToPool(computePoolId: ComputePoolIdentifier, workerIds: Collection<String>): Unit {
    // The payload is built inside run so the builder locals stay local, and the block's result is
    // the JsonObjectWrapper around the root object node.
    val _payload = run {
      // The false argument is Jackson's bigDecimalExact flag for this node factory.
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      run {
        // putContext returns a builder for the "computePoolId" key; the nested object is filled by
        // jsonify_ComputePoolIdentifier and then handed to nodeSetter to become that key's value.
        val _valueBuilder = _rootBuilder.putContext("computePoolId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolIdentifier(computePoolId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      // The array node is attached under "workerIds" before it is filled; Jackson's ObjectNode.set
      // keeps the node itself, so items pushed afterwards still end up in the payload.
      val _elementNode = _rootBuilder.__factory.arrayNode()
      _rootBuilder.__node.set<JsonNode>("workerIds", _elementNode)
      val _elementsArrayBuilder = JsonArrayBuilderContext(_elementNode, _rootBuilder.__factory, _rootBuilder.__mapper)
      // Items are pushed as plain strings in iteration order, so ["a", "b"] becomes "workerIds":
      // ["a", "b"]; an empty collection still sends an empty array rather than leaving the key
      // out.
      for (_item in workerIds) {
        _elementsArrayBuilder.push(_item)
      }
      JsonObjectWrapper(_rootNode)
    }
    // The reply is not parsed and the method returns Unit, so only the call's completion or
    // failure reaches the caller.
    __service.makeCall("ComputePoolsService", "attachWorkersToPool", _payload, true);
  }

  override suspend fun createCustomPool(form: ComputePoolFormDTO): ComputePoolIdentifier {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      run {
        val _valueBuilder = _rootBuilder.putContext("form")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolFormDTO(form, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    // makeCallNotNull decodes the reply into the new pool's ComputePoolIdentifier using the lambda
    // passed to it.
    return __service.makeCallNotNull("ComputePoolsService", "createCustomPool", _payload, true) { json, context -> parse_ComputePoolIdentifier(json, context)}
  }

  override suspend fun find(lifetime: LifetimeSource, computePoolId: ComputePoolIdentifier): InitializedChannel<ComputePoolChangedEvent, ComputePoolDTO> {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      run {
        val _valueBuilder = _rootBuilder.putContext("computePoolId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolIdentifier(computePoolId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    // The flux id combines the service and method with __service.nextId(), so if nextId() yields 7
    // the id is "ComputePoolsService::find/7", and each find call gets its own id.
    val _fluxId = FluxId<ComputePoolChangedEvent>("ComputePoolsService::find/${__service.nextId()}")
    // The channel is registered under the flux id before the initial request that carries the same
    // id is sent. Each incoming packet is decoded as a ComputePoolChangedEvent with its own fresh
    // CallContext.
    val _channel = channel(_fluxId, __service, lifetime) { _packet ->
      val _context = circlet.platform.client.CallContext(__service)
      ParseResult(parse_ComputePoolChangedEvent(_packet.payload, _context), _context)
    }
    // The initial snapshot goes to "flux/ComputePoolsService" rather than the plain service name,
    // with the flag set to false. PacketMeta carries the channel's flux id so the request is
    // linked to the channel created above.
    val _initial = __service.makeCallNotNull("flux/ComputePoolsService", "find", _payload, false, PacketMeta(fluxId = _fluxId.fluxId), { json, context -> parse_ComputePoolDTO(json, context)})
    // The caller gets the live channel together with the already parsed ComputePoolDTO, and the
    // channel is tied to the lifetime passed in.
    return InitializedChannel(_channel, _initial)
  }

  override suspend fun findAll(lifetime: LifetimeSource): InitializedChannel<List<ComputePoolDTO>, List<ComputePoolDTO>> {
    // findAll takes no arguments, so its payload is an empty JSON object.
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      JsonObjectWrapper(_rootNode)
    }
    val _fluxId = FluxId<List<ComputePoolDTO>>("ComputePoolsService::findAll/${__service.nextId()}")
    // Updates and the initial value both decode with parse_List_ComputePoolDTO, so every packet is
    // read as a complete list of pools rather than a single change.
    val _channel = channel(_fluxId, __service, lifetime) { _packet ->
      val _context = circlet.platform.client.CallContext(__service)
      ParseResult(parse_List_ComputePoolDTO(_packet.payload, _context), _context)
    }
    // Same flux request pattern as find, but the initial value is the whole list of pools.
    val _initial = __service.makeCallNotNull("flux/ComputePoolsService", "findAll", _payload, false, PacketMeta(fluxId = _fluxId.fluxId), { json, context -> parse_List_ComputePoolDTO(json, context)})
    return InitializedChannel(_channel, _initial)
  }

  /**
   * A one-shot request with an empty payload, unlike findAll, so no channel is opened and only the
   * reply list is returned.
   */
  override suspend fun findEditable(): List<ComputePoolDTO> {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      JsonObjectWrapper(_rootNode)
    }
    return __service.makeCallNotNull("ComputePoolsService", "findEditable", _payload, true) { json, context -> parse_List_ComputePoolDTO(json, context)}
  }

  /**
   * projectId is written as a nested object, and the reply is decoded into a
   * ComputePoolProjectConfigurationDTO.
   */
  override suspend fun resolveEditableProjectConfiguration(projectId: ProjectIdentifier): ComputePoolProjectConfigurationDTO {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      run {
        val _valueBuilder = _rootBuilder.putContext("projectId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ProjectIdentifier(projectId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    return __service.makeCallNotNull("ComputePoolsService", "resolveEditableProjectConfiguration", _payload, true) { json, context -> parse_ComputePoolProjectConfigurationDTO(json, context)}
  }

  override suspend fun updateCustomPool(computePoolId: ComputePoolIdentifier, form: ComputePoolFormDTO): Unit {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      // The root object gets two keys in this order, "computePoolId" and then "form", and each is
      // built by its own jsonify_ helper.
      run {
        val _valueBuilder = _rootBuilder.putContext("computePoolId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolIdentifier(computePoolId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      run {
        val _valueBuilder = _rootBuilder.putContext("form")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolFormDTO(form, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    __service.makeCall("ComputePoolsService", "updateCustomPool", _payload, true);
  }

  override suspend fun updatePriorityForAllEditablePools(defaultPriority: Int): Unit {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      // An Int is written directly on the root builder, with no nested object or array builder.
      _rootBuilder.put("defaultPriority", defaultPriority)
      JsonObjectWrapper(_rootNode)
    }
    __service.makeCall("ComputePoolsService", "updatePriorityForAllEditablePools", _payload, true);
  }

  override suspend fun updateProjectConfiguration(projectId: ProjectIdentifier, configurationOverride: List<ComputePoolProjectConfigurationItemDTO>): Unit {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      run {
        val _valueBuilder = _rootBuilder.putContext("projectId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ProjectIdentifier(projectId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      // "configurationOverride" is attached as an empty array first and then filled in place, so
      // an empty list sends an empty array.
      val _elementNode = _rootBuilder.__factory.arrayNode()
      _rootBuilder.__node.set<JsonNode>("configurationOverride", _elementNode)
      val _elementsArrayBuilder = JsonArrayBuilderContext(_elementNode, _rootBuilder.__factory, _rootBuilder.__mapper)
      for (_item in configurationOverride) {
        // pushContext adds one array slot per item; each slot gets its own object node, filled by
        // jsonify_ComputePoolProjectConfigurationItemDTO and set through nodeSetter, so list order
        // is kept.
        _elementsArrayBuilder.pushContext().run {
          val _objNode = factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, factory, mapper)
          jsonify_ComputePoolProjectConfigurationItemDTO(_item, _objBuilder, __service.registry)
          nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    __service.makeCall("ComputePoolsService", "updateProjectConfiguration", _payload, true);
  }

  override suspend fun updateState(computePoolId: ComputePoolIdentifier, state: ComputePoolStateDTO): Unit {
    val _payload = run {
      val _factory = JsonNodeFactory(false)
      val _rootNode = _factory.objectNode()
      val _rootBuilder = JsonBuilderContext(_rootNode, _factory, jackson)
      // The pool id and the new state are written as two separate nested objects under
      // "computePoolId" and "state".
      run {
        val _valueBuilder = _rootBuilder.putContext("computePoolId")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolIdentifier(computePoolId, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      run {
        val _valueBuilder = _rootBuilder.putContext("state")
        run {
          val _objNode = _valueBuilder.factory.objectNode()
          val _objBuilder = JsonBuilderContext(_objNode, _valueBuilder.factory, _valueBuilder.mapper)
          jsonify_ComputePoolStateDTO(state, _objBuilder, __service.registry)
          _valueBuilder.nodeSetter(_objNode)
        }
      }
      JsonObjectWrapper(_rootNode)
    }
    __service.makeCall("ComputePoolsService", "updateState", _payload, true);
  }

  /**
   * Runs once for each proxy instance, when it is constructed, before any call can be made through
   * it.
   */
  init {
    // The service name and a fixed version string are handed to the ApiService; what is done with
    // them is up to registerVersion.
    __service.registerVersion("ComputePoolsService", "65824fa06322e62e236fd386247ba1dcb03fb367")
  }
}
