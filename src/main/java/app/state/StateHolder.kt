/*
 * Bundles several unrelated behaviours in one class, chosen by the integer kind that each
 * constructor sets: sending or accepting Nearby Connections payloads through accept, ending a
 * fragment animator on cancel, measuring and laying out ConstraintLayout widgets, looking up and
 * creating ViewModels in a store, and exposing content-info URIs. The three untyped slots first,
 * second and third hold different objects for each kind. Each method casts them to what its own
 * kind stored, so calling a method on an instance built for another kind fails at the cast.
 */
package app.state

import android.animation.Animator
import android.content.ClipDescription
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.os.IInterface
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.google.android.gms.common.api.internal.ListenerHolder
import androidx.core.os.CancellationSignal.OnCancelListener
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.nearby.connection.ConnectionsClient
import androidx.core.view.inputmethod.InputContentInfoCompatImpl
import androidx.print.PrintHelper.OnPrintFinishCallback
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.solver.widgets.ConstraintWidget
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measurer
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour
import java.util.Optional
import nearby.LargeBytes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.common.api.internal.RemoteCall
import nearby.PayloadListenerStub
import nearby.PayloadParcel
import nearby.PayloadStreamer
import nearby.ResultCallback
import androidx.lifecycle.ViewModelProvider.Factory
import nearby.StreamCopyTask
import com.google.android.gms.nearby.connection.Payload
import androidx.constraintlayout.solver.widgets.analyzer.DependencyGraph
import androidx.constraintlayout.solver.PriorityGoalRow
import androidx.constraintlayout.solver.SolverVariable
import java.io.InputStream
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

class StateHolder : OnCancelListener, RemoteCall<ConnectionsClient, TaskCompletionSource<Void?>>, OnPrintFinishCallback, InputContentInfoCompatImpl {
    companion object {
        /**
         * JVM-static slot reachable from Java as a plain field; nothing in this class reads or
         * writes it.
         */
        @JvmField
        var instance: StateHolder? = null
    }

    // Selects which of the behaviours below this instance carries.
    @JvmField
    var kind: Int = 0
    /**
     * The only slot that can be reassigned after construction; the kind 2 constructor leaves it
     * null.
     */
    @JvmField
    var first: Any? = null
    /**
     * Fixed at construction; for kind 10 and the send path of accept it holds the endpoint or
     * connection name, for kind 3 the shared Measure, for kind 7 the factory.
     */
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?

    constructor(context: Context?, locationManager: LocationManager?) {
        // No method in this class branches on kind 1; the slots keep the context, the location
        // manager and a fresh TwilightState.
        kind = 1
        this.first = context
        this.second = locationManager
        this.third = TwilightState()
    }

    /**
     * Instances of kind 3 serve measureChild, collectWrapChildren and setWidgetBounds: first
     * collects match-constraint children, second is the one reused Measure, and third is the root
     * laid out by setWidgetBounds.
     */
    constructor(container: ConstraintWidgetContainer?) {
        kind = 3
        this.first = ArrayList<Any?>()
        this.second = Measure()
        this.third = container
    }

    /**
     * Used by onCancel, which ends the animator in first and names the operation in second when
     * logging.
     */
    constructor(target: Any?, animator: Animator?, operation: androidx.fragment.app.SpecialEffectsOperation?) {
        kind = 6
        this.third = target
        this.first = animator
        this.second = operation
    }

    /**
     * Sets kind directly. accept and the InputContentInfoCompatImpl getters expect objects built this
     * way.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        // accept takes the kind 10 branch only for kind 10, and every other kind takes the send
        // path. The content-info getters read first as the file URI, second as the description and
        // third as the content URI.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * No method here branches on kind 9; third starts as RemoteMode.DEFAULT.
     */
    constructor(owner: RemoteOwner?, widget: androidx.appcompat.widget.WidgetHelper?) {
        this.kind = 9
        this.first = owner
        this.second = widget
        this.third = RemoteMode.DEFAULT
    }

    constructor(name: String?, entry: SourceEntry?, factory: androidx.fragment.app.FragmentManagerViewModelFactory?) {
        kind = 8
        this.third = name
        this.first = entry
        this.second = factory
    }

    /**
     * first is not set, so toString for kind 2 prints empty brackets and null until first is
     * assigned a SolverVariable.
     */
    constructor(outer: PriorityGoalRow?, row: PriorityGoalRow?) {
        kind = 2
        this.third = outer
        this.second = row
    }

    /**
     * second is the list scanned by hasPendingOperations; a CopyOnWriteArrayList lets that scan
     * run over a snapshot while entries are added or removed, with no
     * ConcurrentModificationException.
     */
    constructor(callback: Runnable?) {
        kind = 4
        this.second = CopyOnWriteArrayList<Any?>()
        this.third = HashMap<Any?, Any?>()
        this.first = callback
    }

    /**
     * Ending the animator jumps it to its end values and runs its end listeners; the log line is
     * written only when FragmentManager verbose logging is on.
     */
    override fun onCancel() {
        (first as Animator).end()
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v(
                "FragmentManager",
                "Animator from operation ${second as androidx.fragment.app.SpecialEffectsOperation?} has been canceled."
            )
        }
    }

    /**
     * Print completion needs no action here.
     */
    override fun onFinish() {}

    /**
     * Called with the Nearby client and the task source that reports the call's outcome; kind 10
     * accepts a connection, and any other kind sends the payload held in third to the endpoint in
     * second.
     */
    override fun accept(client: ConnectionsClient, source: TaskCompletionSource<Void?>) {
        when (kind) {
            10 -> {
                val callback = ResultCallback(source)
                val name = second as String?
                val listener = third as ListenerHolder<*>
                // The listener stub is built around the ListenerHolder kept in third.
                val listenerStub = PayloadListenerStub(listener)
                // The stand-in client delivers payloads and transfer updates to the listener stub, which
                // hands them to the registered listener; the call's task completes the result source.
                client.acceptConnection(name, listenerStub).addOnCompleteListener(callback)
                return
            }
            else -> {
                val callback = ResultCallback(source)
                // An array of one id; a null id is dropped by filterNotNull below, leaving an
                // empty endpoint list.
                val endpointIds = arrayOf(second as String?)
                val payload = third as Payload
                val pair: Pair<*, *>
                // Builds a PayloadParcel that describes the payload by type. Only the IOException
                // from pipe creation is caught here; the unknown-type and null-file errors leave
                // accept without completing the task source.
                try {
                    val type = payload.type
                    if (type != Payload.Type.BYTES) {
                        if (type != Payload.Type.FILE) {
                            if (type != Payload.Type.STREAM) {
                                val message = String.format(
                                    "Outgoing Payload %d has unknown type %d",
                                    payload.id, payload.type
                                )
                                val error = IllegalArgumentException(message)
                                Log.wtf("NearbyConnections", "Unknown payload type!", error)
                                throw error
                            }
                            // Two pipes per stream: their read ends go into the parcel, and their
                            // write ends are kept for the copy step after sending.
                            val firstPipe: Array<ParcelFileDescriptor>
                            val secondPipe: Array<ParcelFileDescriptor>
                            try {
                                firstPipe = ParcelFileDescriptor.createPipe()
                                secondPipe = ParcelFileDescriptor.createPipe()
                            } catch (e: IOException) {
                                Log.e(
                                    "NearbyConnections",
                                    String.format(
                                        "Unable to create PFD pipe for streaming payload %d from client to service.",
                                        payload.id
                                    ),
                                    e
                                )
                                throw e
                            }
                            val streamParcel = PayloadParcel()
                            streamParcel.id = payload.id
                            streamParcel.type = payload.type
                            streamParcel.descriptor = firstPipe[0]
                            streamParcel.streamDescriptor = secondPipe[0]
                            streamParcel.bytesTransferred = 0L
                            streamParcel.offset = payload.offset
                            // The write ends travel in an Optional so the step after sending can
                            // tell a stream payload (present) from bytes or file (empty).
                            val writeSides = Pair.create(firstPipe[1], secondPipe[1])
                            pair = Pair.create(streamParcel, Optional.of(Objects.requireNonNull(writeSides)))
                        } else {
                            val file = payload.asFile()
                            if (file == null) {
                                throw NullPointerException("File cannot be null for Payload.Type.FILE")
                            }
                            // path stays null when the file has no backing java.io.File, and the
                            // URI then identifies it alone.
                            val javaFile = file.asJavaFile()
                            val path = javaFile?.absolutePath
                            val uri = file.asUri()
                            val fileParcel = PayloadParcel()
                            fileParcel.id = payload.id
                            fileParcel.type = payload.type
                            fileParcel.descriptor = file.asParcelFileDescriptor()
                            fileParcel.fileUri = uri
                            fileParcel.filePath = path
                            fileParcel.fileSize = file.size
                            fileParcel.bytesTransferred = 0L
                            fileParcel.completed = false
                            fileParcel.offset = payload.offset
                            fileParcel.sensitive = payload.isSensitive
                            fileParcel.fileName = payload.fileName
                            pair = Pair.create(fileParcel, Optional.empty<Any>())
                        }
                    } else {
                        val bytesParcel = PayloadParcel()
                        bytesParcel.id = payload.id
                        bytesParcel.type = type
                        val bytes = payload.asBytes()
                        // Bytes over 32768 ride in LargeBytes, and the parcel keeps only the first
                        // 32768 inline; for example, 40000 bytes give a 32768-byte inline prefix
                        // plus the full 40000 in LargeBytes. Exactly 32768 bytes, or null, stay
                        // inline only.
                        if (bytes != null && bytes.size > 32768) {
                            val largeBytes = LargeBytes()
                            largeBytes.bytes = bytes
                            bytesParcel.largeBytes = largeBytes
                            bytesParcel.bytes = Arrays.copyOf(bytes, 32768)
                        } else {
                            bytesParcel.bytes = bytes
                        }
                        pair = Pair.create(bytesParcel, Optional.empty<Any>())
                    }
                } catch (e: IOException) {
                    // Reached only when a pipe cannot be created, so the payload is never handed
                    // to sendPayload.
                    Log.w("NearbyConnectionsClient", "Failed to create a Parcelable Payload.", e)
                    // The send fails with that status, so the caller learns it.
                    callback.source.setException(com.google.android.gms.common.api.ApiException(Status(8013)))
                    return
                }
                // The send is issued before any stream copying is set up, and its completion is
                // reported through the callback.
                client.sendPayload(endpointIds.filterNotNull(), payload).addOnCompleteListener(callback)
                // Stream payloads also need their data copied into the pipe handed to the service.
                if ((pair.second as Optional<*>).isPresent()) {
                    val pipes = (pair.second as Optional<*>).get()
                    // When no streamer is available, no copy task is started for the stream.
                    val streamer = client.payloadStreamer
                    if (streamer != null) {
                        val stream = payload.asStream()
                        Preconditions.checkNotNull(stream)
                        // An AutoCloseInputStream closes the stream's descriptor once the input is
                        // closed.
                        if (stream.input == null) {
                            val descriptor = stream.asParcelFileDescriptor()
                            Preconditions.checkNotNull(descriptor)
                            stream.input = ParcelFileDescriptor.AutoCloseInputStream(descriptor)
                        }
                        val input = stream.input
                        val pipePair = pipes as Pair<*, *>
                        val firstWriteSide = pipePair.first as ParcelFileDescriptor
                        // AutoCloseOutputStream closes the pipe's write side when the stream is
                        // closed, which gives the reading side end-of-stream.
                        val output = ParcelFileDescriptor.AutoCloseOutputStream(firstWriteSide)
                        val secondWriteSide = pipePair.second as ParcelFileDescriptor
                        val secondOutput = ParcelFileDescriptor.AutoCloseOutputStream(secondWriteSide)
                        val streamParcel = pair.first as PayloadParcel
                        val payloadId = payload.id
                        // The input, output and parcel are registered under the payload id before
                        // the copy task is queued, all while holding the streamer's lock.
                        synchronized(streamer) {
                            streamer.inputs.put(payloadId, input)
                            streamer.outputs.put(payloadId, output)
                            streamer.parcels.put(payloadId, streamParcel)
                            val task = StreamCopyTask(streamer, input, output, payloadId, secondOutput)
                            streamer.executor.execute(task)
                        }
                    }
                }
                return
            }
        }
    }

    override fun getDescription(): ClipDescription? { return second as ClipDescription?  }
    override fun getFileUri(): Uri? { return first as Uri?  }
    override fun getContentUri(): Uri? { return third as Uri?  }
    /**
     * No fallback object is offered.
     */
    override fun getFallback(): Any? { return null  }

    /**
     * For kind 2, prints the variable's first nine goal strengths and then the variable, as in "[
     * 0.0 1.0 … ] x"; other kinds use the default form.
     */
    override fun toString(): String { return when (kind) {
            2 -> {
                val variable = first as SolverVariable?
                var s = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        // Strengths are read through the reflective extension below, which expects
                        // an array of at least nine entries.
                        s = s + variable.strengths[i] + " "
                    }
                }
                s + "] " + variable
            }
            else -> super.toString()
        }
    }

    /**
     * Reuses the one Measure for every child and resets the strategy to 0 afterwards.
     */
    fun measureChild(strategy: Int, widget: ConstraintWidget, measurer: Measurer): Boolean {
        // Loads the widget's dimension behaviours and current size into the shared Measure, lets
        // the measurer fill in the measured values, then copies them back onto the widget.
        val measure = second as Measure
        val dimensionBehaviours = widget.mListDimensionBehaviors
        measure.horizontalBehavior  = dimensionBehaviours[ConstraintWidget.HORIZONTAL]
        measure.verticalBehavior    = dimensionBehaviours[ConstraintWidget.VERTICAL]
        measure.horizontalDimension = widget.getWidth()
        measure.verticalDimension   = widget.getHeight()
        measure.measuredNeedsSolverPass = false
        measure.measureStrategy = strategy

        // A match-constraint side with a positive ratio that is already resolved as a ratio is
        // measured as FIXED at its current size. For example, a MATCH_CONSTRAINT width with ratio
        // 1.5 and a resolved horizontal default of ratio passes its present width as fixed.
        val horizontalMatchConstraint = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatchConstraint = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalUseRatio = horizontalMatchConstraint && widget.dimensionRatio > 0.0f
        val verticalUseRatio = verticalMatchConstraint && widget.dimensionRatio > 0.0f
        val matchConstraintDefaults = widget.mResolvedMatchConstraintDefault
        if (horizontalUseRatio && matchConstraintDefaults[ConstraintWidget.HORIZONTAL] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED
        }
        if (verticalUseRatio && matchConstraintDefaults[ConstraintWidget.VERTICAL] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.verticalBehavior = DimensionBehaviour.FIXED
        }
        measurer.measure(widget, measure)
        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        // The second assignment to hasBaseline decides, so it ends true only when the measured
        // baseline is above 0.
        widget.hasBaseline = measure.measuredHasBaseline
        widget.baselineDistance = measure.measuredBaseline
        widget.hasBaseline = measure.measuredBaseline > 0
        measure.measureStrategy = 0
        // measuredNeedsSolverPass was cleared before measuring, so only this measurement's request
        // counts.
        return measure.measuredNeedsSolverPass
    }

    @Suppress("UNCHECKED_CAST")
    fun hasPendingOperations(): Boolean {
        // Returns true at the first pending entry; an empty list gives false.
        for (entry in second as CopyOnWriteArrayList<androidx.fragment.app.PendingEntry>) {
            if (entry.pending.isPending()) {
                return true
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun collectWrapChildren(container: ConstraintWidgetContainer) {
        (first as ArrayList<Any?>).clear()
        // The list in first is rebuilt on every call and holds each child that is match-constraint
        // in either direction.
        val size = container.children.size
        for (i in 0 until size) {
            val widget = container.children[i] as ConstraintWidget
            val dimensionBehaviours = widget.mListDimensionBehaviors
            if (dimensionBehaviours[ConstraintWidget.HORIZONTAL] == DimensionBehaviour.MATCH_CONSTRAINT || dimensionBehaviours[ConstraintWidget.VERTICAL] == DimensionBehaviour.MATCH_CONSTRAINT) {
                (first as ArrayList<Any?>).add(widget)
            }
        }
        // Invalidating the dependency graph makes the next layout rebuild it for the current
        // children.
        container.mDependencyGraph.invalidateGraph()
    }

    /**
     * The minimums are cleared while the new size is set so the old minimums do not alter it. They
     * are restored afterwards, with a negative minimum such as -5 restored as 0, and then the
     * container in third is laid out at the given optimization level.
     */
    fun setWidgetBounds(widget: ConstraintWidgetContainer, optimizationLevel: Int, width: Int, height: Int) {
        val minWidth = widget.minWidth
        val minHeight = widget.minHeight
        widget.minWidth = 0
        widget.minHeight = 0
        widget.setWidth(width)
        widget.setHeight(height)
        if (minWidth < 0) {
            widget.minWidth = 0
        }
        else widget.minWidth = minWidth
        if (minHeight < 0) {
            widget.minHeight = 0
        }
        else widget.minHeight = minHeight
        // The root laid out is the container from the kind 3 constructor, which need not be the
        // widget passed in.
        val root = third as ConstraintWidgetContainer
        root.optimizationLevel = optimizationLevel
        root.layout()
    }

    /**
     * Uses the owner's default creation extras when it supplies a default factory, and empty
     * extras otherwise.
     */
    constructor(storeOwner: ViewModelStoreOwner, factory: Factory) : this(storeOwner.viewModelStore,
        factory,
        if (storeOwner is HasDefaultViewModelProviderFactory) storeOwner.defaultViewModelCreationExtras
        else CreationExtras.Empty
    )

    /**
     * variant is ignored.
     */
    constructor(store: ViewModelStore, factory: androidx.fragment.app.FragmentManagerViewModelFactory, variant: Int) : this(store, factory)

    constructor(store: ViewModelStore, factory: androidx.fragment.app.FragmentManagerViewModelFactory) : this(store, factory, CreationExtras.Empty)

    /**
     * Kind 7 keeps the store in first, the factory in second and the base creation extras in third
     * for obtainViewModel.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        this.kind = 7
        this.first = store
        this.second = factory
        this.third = extras
    }

    /**
     * The key joins a fixed prefix and the canonical name; com.example.MainModel gives
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.MainModel". Local and anonymous
     * classes have no canonical name and are rejected.
     */
    fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return obtainViewModel(
            modelClass = modelClass,
            key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> obtainViewModel(modelClass: Class<T>, key: String): T {
        // A stored model of the requested class is returned after an OnRequeryFactory is told of
        // the reuse. A missing model, or one of another class, leads to a new one being created
        // and stored under the key.
        val viewModel = (this.first as ViewModelStore)[key]
        val factory = this.second
        if (modelClass.isInstance(viewModel)) {
            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(viewModel!!)
            return viewModel as T
        }
        // The extras are copied so adding the key does not change the shared extras in third.
        val extras = MutableCreationExtras(this.third as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        // Factories that lack the create overload taking extras raise AbstractMethodError, so the
        // one-argument create is tried next.
        val created: T = try {
            (factory as ViewModelProvider.Factory).create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            (factory as ViewModelProvider.Factory).create(modelClass)
        }
        // Storing replaces and clears any previous model under the same key.
        (this.first as ViewModelStore).put(key, created)
        return created
    }

}

// constraintlayout-solver 2.0.1 forms of the measure and solver members used by kinds 2 and 3.
// 2.0.1 keeps no strategy number: 0 measures from the widget's own dimensions, any other value keeps the current ones.
private var Measure.measureStrategy
    get() = if (useCurrentDimensions) 1 else 0
    set(value) { useCurrentDimensions = value != 0 }
// The goal strengths are package-private in the solver.
private val SolverVariable.strengths
    get() = SolverVariable::class.java.getDeclaredField("goalStrengthVector").apply { isAccessible = true }.get(this) as FloatArray

// The in-process Nearby client has no service pipe to feed, so it has no payload streamer.
private val ConnectionsClient.payloadStreamer: PayloadStreamer? get() = null

// The public Stream opens its input over its descriptor itself, so there is nothing to store.
private var Payload.Stream.input: InputStream?
    get() = asInputStream()
    set(@Suppress("UNUSED_PARAMETER") value) {}
