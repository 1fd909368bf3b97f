/*
 * Keeps one printer connection and runs every public operation as a Deferred on a private
 * coroutine scope, each holding one shared Mutex so that open, close, print and status never
 * interleave over the shared opened flag, connection, writer and information fields. Opening goes
 * through openConnection. When settings.autoSwitchInterface is set, it searches the interfaces
 * with findPort and openPort; otherwise it opens the configured interface directly. It then fills
 * in model and emulation with queryPrinterInfo, builds the connection and writer, and marks the
 * printer opened. Printing and status reads require a prior successful open, and a failure while
 * opening closes and releases the port before the error is rethrown.
 */
package starprinter

import android.content.Context
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.StarIO10InvalidOperationException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarIO10UnsupportedModelException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser
import connectionid.ConnectionIdentifier
import connectionid.ConnectionIdentifierFactory
import device.DeviceInfoParser
import device.PortDiscovery
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import logging.Logger
import output.Writer
import output.WriterFactory
import transport.BytePort
import printer3.Connection
import printer3.PrinterFactory
import app.device.MacAddressUtils
import app.device.Stopwatch
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Takes connection settings and an Android Context; the context is handed to port opening,
 * discovery and identifier persistence.
 */
class StarPrinter(
    val settings: StarConnectionSettings,
    private val context: Context
) {
    /**
     * Parent of every coroutine started by the public methods; because it is a SupervisorJob, one
     * failed operation does not cancel the scope, so later calls still run.
     */
    private val supervisorJob: CompletableJob
    /**
     * Operations run on Dispatchers.Default, and the blocking port calls inside them occupy a
     * Default thread for their whole duration.
     */
    private val scope: CoroutineScope
    /**
     * Created lazily by ensureMutex and then reused, so every public operation locks the same
     * instance.
     */
    private var mutex: Mutex? = null

    /**
     * Set only after a successful open and reused by later opens. findPort can take its stored
     * connection identifier, and queryPrinterInfo can skip detection. closeConnection does not
     * clear it.
     */
    var information: PrinterInformation? = null
        private set
    /**
     * Created together with connection in openConnection; sendBytes fails with an unexpected-state
     * error while it is null.
     */
    private var writer: Writer? = null
    /**
     * Assigned before initialize runs and reset to null if opening fails; closeConnection closes
     * and releases it but leaves the reference in place.
     */
    private var connection: Connection? = null
    /**
     * Replaced with a fresh PortListener at the start of each public operation; openPort stores
     * the per-interface errors in it when every attempt fails.
     */
    private var listener: PortListener = PortListener()

    /**
     * Passed to StarXpandCommandParser.parse on each print, null included.
     */
    var encoding: String? = null
    /**
     * Millisecond budget for the whole openAsync sequence: port search, detection, initialize and
     * identifier read together.
     */
    var openTimeout: Int = 10 * 1000
    /**
     * Millisecond timeout handed to the connection's getStatus by getStatusAsync.
     */
    var statusTimeout: Int = 5 * 1000
    /**
     * Millisecond timeout for writing one parsed print command.
     */
    var printTimeout: Int = 30 * 1000
    private var connectionTimeout: Int = 90 * 1000

    init {
        supervisorJob = SupervisorJob()
        scope = CoroutineScope(Dispatchers.Default + supervisorJob)
    }

    @Synchronized
    private fun ensureMutex(): Mutex {
        mutex ?: Mutex().also { mutex = it }
        return mutex!!
    }

    /**
     * Enforces call order: print and status need it true, open is refused while it is true. It is
     * written only while the mutex is held.
     */
    private var opened: Boolean = false

    /**
     * Get Current Status information reported by the connected printer.
     * @param timeout Local timeout (millisecond)
     * @return Fetched printer status
     */
    private fun fetchStatus(timeout: Int): ConnectionStatus {
        // Callers check opened first, so a missing connection here means the fields are out of
        // step; it is logged and raised as an unexpected-state error.
        val connection = connection ?: throw StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage()).also {
            Logger.of(this@StarPrinter).debug {
                Logger.describe(it)
            }
        }
        return connection.getStatus(timeout)
    }

    /**
     * Prefers the identifier stored in information, restored through ConnectionIdentifierFactory.
     * Otherwise it builds a new identifier from the settings, filling only the slot that matches
     * settings.interfaceType, and restores that. Any interface other than Lan, Bluetooth or Usb
     * raises an argument exception.
     */
    private fun resolveConnectionIdentifier(context: Context): ConnectionIdentifier? {
        val ci = information?.run {
            ConnectionIdentifierFactory.restore(this.connectionIdentifier(), context)
        }
        return if (ci != null) {
            ci
        } else {
            ConnectionIdentifier().apply {
                when (settings.interfaceType) {
                    InterfaceType.Lan -> setLanIdentifier(settings.identifier)
                    InterfaceType.Bluetooth -> setBluetoothIdentifier(settings.identifier)
                    InterfaceType.Usb -> setUsbIdentifier(settings.identifier)
                    else -> {
                        StarIO10ArgumentException(StarIO10ErrorMessage.NotSupportedInterface.text).also {
                            Logger.of(this@StarPrinter).debug {
                                Logger.describe(it)
                            }
                        }.also {
                            throw it
                        }
                    }
                }
                // The settings' identifier also becomes the overall identifier before complete(),
                // matching the tag openConnection applies before saving.
                setIdentifier(settings.identifier)
                complete()
            }.let {
                ConnectionIdentifierFactory.restore(it, context)
            }
        }
    }

    /**
     * Uses the stored identifier as is when it reports isValid, otherwise resolves one. Only a
     * null identifier makes this return null, which lets openConnection fall back to opening the
     * configured interface directly; a failed search throws instead.
     */
    private fun findPort(
        timeout: Int,
        context: Context
    ): BytePort? {
        val currentInformation = information
        val connectionIdentifier =
            if (currentInformation != null && currentInformation.connectionIdentifier().isValid()) {
                currentInformation.connectionIdentifier()
            } else {
                resolveConnectionIdentifier(context)
            }
        return connectionIdentifier?.let {
            openPort(
                settings.interfaceType, settings.identifier, it,
                timeout, context
            )
        }
    }

    /**
     * Starts from the stored information, updated in place when it exists, or from a new
     * PrinterInformation. It runs PortDiscovery only when the model info is outdated or the model
     * or emulation is unknown, and detection gets whatever remains of the timeout after the
     * stopwatch started.
     */
    private fun queryPrinterInfo(port: BytePort, timeout: Int, context: Context) =
        Stopwatch().apply { start() }.run stopwatch@{
            (information ?: PrinterInformation()).run {
                if ((modelInfo()?.isOutdated() ?: false) ||
                    (model() == StarPrinterModel.Unknown) ||
                    (emulation() == StarPrinterEmulation.Unknown)
                ) {
                    PortDiscovery.create(port, context).also {
                        it.detect(timeout - this@stopwatch.elapsedMillis().toInt())
                    }.run {
                        // If detection still leaves the model or emulation unknown, the printer is
                        // reported as an unsupported model, before any field of the information is
                        // changed.
                        if ((detectedInfo().model() == StarPrinterModel.Unknown) ||
                            (detectedEmulation() == StarPrinterEmulation.Unknown)
                        ) {
                            StarIO10UnsupportedModelException(
                                StarIO10ErrorMessage.NotSupportedModel.text
                            ).also {
                                Logger.of(this@StarPrinter).debug {
                                    Logger.describe(it)
                                }
                            }.also {
                                throw it
                            }
                        }
                        setModelInfo(detectedInfo())
                        setModel(detectedInfo().model())
                        setEmulation(detectedEmulation())
                    }
                }
                this
            }
        }

    /**
     * Open Port
     * @param timeout Local timeout (millisecond)
     * @return Connected port
     */
    private fun openPort(
        baseInterfaceType: InterfaceType,
        baseIdentifier: String,
        connectionIdentifier: ConnectionIdentifier,
        timeout: Int,
        context: Context
    ): BytePort {
        // Shared by every attempt in a round; each attempt overwrites it only on success, and the
        // checks after each attempt read it to stop early.
        var port: BytePort? = null

        return Stopwatch().apply { start() }.run {
            val lanIdentifier = connectionIdentifier.lanIdentifier()
            val lanIdentifier_BluetoothLE = connectionIdentifier.bluetoothLeLanIdentifier()
            val bluetoothIdentifier = connectionIdentifier.bluetoothIdentifier()
            val usbIdentifier = connectionIdentifier.usbIdentifier()
            // All four identifiers must be present. An interface that is not available is marked
            // by the string "Unavailable__DefinedByStar" rather than by null, and each attempt
            // below skips an identifier equal to it.
            if (lanIdentifier == null || lanIdentifier_BluetoothLE == null ||
                bluetoothIdentifier == null || usbIdentifier == null
            ) {
                throw StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage()).also {
                    Logger.of(this@StarPrinter).debug {
                        Logger.describe(it)
                    }
                }
            }
            // Keeps only the most recent StarIO10Exception per interface; other exceptions are
            // swallowed and leave the entry unchanged. The map reaches the listener only when no
            // port opens.
            val errorMap = mutableMapOf<InterfaceType, StarIO10Exception?>(
                InterfaceType.Lan to null,
                InterfaceType.Bluetooth to null,
                InterfaceType.Usb to null,
                InterfaceType.BluetoothLE to null
            )
            // Each round tries the base interface and then the other known interfaces with longer
            // timeouts, until a port opens or the overall timeout is spent.
            var index = 0
            while (true) {
                // Timeouts grow by one second per round. Round 0 gives LAN 1000 ms and the other
                // interfaces 2000 ms; round 2 gives 3000 and 4000 ms.
                val intervalInMilliSeconds = 1000 * index + 1000
                val connectionTimeoutInMilliSeconds = 1000 * index + 2 * 1000

                // base interface
                if (baseInterfaceType == InterfaceType.Lan) {
                    try {
                        // Each attempt is cut to the remaining time when it would run past the
                        // overall timeout; e.g. timeout 10000, elapsed 9500 and interval 1000 give
                        // the attempt 500 ms.
                        val intervalTimeout =
                            if ((this.elapsedMillis() + intervalInMilliSeconds) >= timeout) {
                                timeout - this.elapsedMillis().toInt()
                            } else {
                                intervalInMilliSeconds
                            }
                        val lanIdentifierMacAddress =
                            MacAddressUtils.normalize(baseIdentifier)

                        // The base identifier is always tried. The stored LAN and Bluetooth
                        // LE-side LAN identifiers are added only when available and when they
                        // differ from the normalized base identifier, so the same address is not
                        // opened twice in parallel.
                        val lanIdentifierValues =
                            mutableListOf(baseIdentifier).apply {
                                if ((lanIdentifier != "Unavailable__DefinedByStar") && (lanIdentifier != lanIdentifierMacAddress)) {
                                    add(lanIdentifier)
                                }
                                if ((lanIdentifier_BluetoothLE != "Unavailable__DefinedByStar") && (lanIdentifier_BluetoothLE != lanIdentifierMacAddress)) {
                                    add(lanIdentifier_BluetoothLE)
                                }
                            }
                        port =
                            openPortParallel(
                                InterfaceType.Lan,
                                lanIdentifierValues,
                                intervalTimeout,
                                context
                            )
                    } catch (e: StarIO10Exception) {
                        errorMap[InterfaceType.Lan] = e
                    } catch (e: Exception) {
                        // other failures only move on to the next interface
                    }
                } else {
                    try {
                        // A non-LAN base interface is opened singly with the longer connection
                        // timeout, e.g. 2000 ms in the first round.
                        val connectionTimeout =
                            if ((this.elapsedMillis() + connectionTimeoutInMilliSeconds) >= timeout) timeout - this.elapsedMillis().toInt() else connectionTimeoutInMilliSeconds
                        port = PortManager.open(
                            baseInterfaceType,
                            baseIdentifier,
                            connectionTimeout,
                            context
                        )
                    } catch (e: StarIO10Exception) {
                        errorMap[baseInterfaceType] = e
                    } catch (e: Exception) {
                        // other failures only move on to the next interface
                    }
                }

                // Every attempt is followed by the same two exits: stop once a port is open, and
                // stop once elapsed time passes the overall timeout, so no further interface is
                // started after that point.
                if (port != null) {
                    break
                }
                if (timeout < this.elapsedMillis()) {
                    break
                }

                // USB
                try {
                    // Skipped when USB is the base interface, already tried above, or when the
                    // stored USB identifier is unavailable.
                    if ((baseInterfaceType != InterfaceType.Usb) &&
                        (usbIdentifier != "Unavailable__DefinedByStar")
                    ) {
                        val connectionTimeout =
                            if ((this.elapsedMillis() + connectionTimeoutInMilliSeconds) >= timeout) timeout - this.elapsedMillis().toInt() else connectionTimeoutInMilliSeconds
                        port = PortManager.open(
                            InterfaceType.Usb,
                            usbIdentifier,
                            connectionTimeout,
                            context
                        )
                    }
                } catch (e: StarIO10Exception) {
                    errorMap[InterfaceType.Usb] = e
                } catch (e: Exception) {
                    // other failures only move on to the next interface
                }

                if (port != null) {
                    break
                }
                if (timeout < this.elapsedMillis()) {
                    break
                }

                // Bluetooth
                try {
                    // Skipped when Bluetooth is the base interface or when the stored Bluetooth
                    // identifier is unavailable.
                    if ((baseInterfaceType != InterfaceType.Bluetooth) && (bluetoothIdentifier != "Unavailable__DefinedByStar")
                    ) {
                        val connectionTimeout =
                            if ((this.elapsedMillis() + connectionTimeoutInMilliSeconds) >= timeout) timeout - this.elapsedMillis().toInt() else connectionTimeoutInMilliSeconds
                        port = PortManager.open(
                            InterfaceType.Bluetooth,
                            bluetoothIdentifier,
                            connectionTimeout,
                            context
                        )
                    }
                } catch (e: StarIO10Exception) {
                    errorMap[InterfaceType.Bluetooth] = e
                } catch (e: Exception) {
                    // other failures only move on to the next interface
                }

                if (port != null) {
                    break
                }
                if (timeout < this.elapsedMillis()) {
                    break
                }

                // LAN, when it is not the base interface
                try {
                    // As a fallback, LAN tries only the stored identifiers, because the base
                    // identifier belongs to another interface type. If both are unavailable the
                    // list is empty, openPortParallel throws an unexpected-state error, and that
                    // error is recorded for LAN.
                    if (baseInterfaceType != InterfaceType.Lan) {
                        val intervalTimeout =
                            if ((this.elapsedMillis() + intervalInMilliSeconds) >= timeout) {
                                timeout - this.elapsedMillis().toInt()
                            } else {
                                intervalInMilliSeconds
                            }
                        val lanIdentifierValues =
                            mutableListOf<String>().apply {
                                if (lanIdentifier != "Unavailable__DefinedByStar") {
                                    add(lanIdentifier)
                                }
                                if (lanIdentifier_BluetoothLE != "Unavailable__DefinedByStar") {
                                    add(lanIdentifier_BluetoothLE)
                                }
                            }
                        port =
                            openPortParallel(
                                InterfaceType.Lan,
                                lanIdentifierValues,
                                intervalTimeout,
                                context
                            )
                    }
                } catch (e: StarIO10Exception) {
                    errorMap[InterfaceType.Lan] = e
                } catch (e: Exception) {
                    // other failures only move on to the next interface
                }

                if (port != null) {
                    break
                }
                if (timeout < this.elapsedMillis()) {
                    break
                }
                // Raised only after every interface failed in this round, which lengthens the
                // timeouts of the next round.
                index++
            }

            // With no port, the collected errors go to a fresh listener and a generic open-failed
            // communication error is thrown; the per-interface causes are available only from the
            // listener.
            port ?: run {
                listener = PortListener().apply {
                    setErrors(errorMap)
                }
                throw StarIO10CommunicationException(
                    StarIO10ErrorMessage.OpenFailed.text
                ).also {
                    Logger.of(this@StarPrinter).debug {
                        Logger.describe(it)
                    }
                }
            }
        }
    }

    // Opens all identifiers concurrently; the first port that opens cancels the other attempts.
    private fun openPortParallel(
        interfaceType: InterfaceType,
        identifiers: List<String>, timeout: Int, context: Context
    ): BytePort {
        // Each identifier gets its own SupervisorJob so it can be cancelled without affecting the
        // others. The three lists are written from Default-dispatcher coroutines, so each list has
        // its own lock.
        val _jobs: MutableList<Job> = mutableListOf()
        val _jobs_lock = ReentrantLock()

        val _ports: MutableList<BytePort> = mutableListOf()
        val _ports_lock = ReentrantLock()

        val _errors: MutableList<StarIO10Exception> = mutableListOf()
        val _errors_lock = ReentrantLock()

        identifiers.forEach { identifier ->
            val _job = SupervisorJob()
            _jobs_lock.withLock {
                _jobs.add(_job)
            }
            // The coroutine blocks inside PortManager.open. The first success records its port and
            // cancels every other job, but an attempt already blocked in open can still return and
            // add its port. The code after the wait closes such extra ports.
            CoroutineScope(Dispatchers.Default + _job).launch {
                try {
                    PortManager.open(
                        interfaceType,
                        identifier,
                        timeout,
                        context
                    )
                        .also {
                            _ports_lock.withLock {
                                _ports.add(it)
                            }
                            _jobs_lock.withLock {
                                _jobs.onEach { j ->
                                    if (j != _job) {
                                        j.cancel()
                                    }
                                }
                            }
                        }
                } catch (e: StarIO10Exception) {
                    // Only StarIO10Exception failures are kept for the ranking below; a coroutine
                    // that fails any other way leaves no trace.
                    _errors_lock.withLock {
                        _errors.add(e)
                    }
                } catch (e: Exception) {
                    // other failures are not reported
                } finally {
                    // Completing the job in finally is what ends the wait loop below for this
                    // attempt, on success and on failure alike.
                    _jobs_lock.withLock {
                        _job.complete()
                    }
                }
            }
        }

        // Busy-waits in 10 ms steps until every job reports isCompleted, so the calling thread is
        // held for the slowest attempt. All jobs were added to the list before this wait starts.
        do {
            for (job in _jobs) {
                while (!job.isCompleted) {
                    Thread.sleep(10)
                }
            }
        } while (false)

        // If several attempts opened a port, the first one added is returned and the others are closed.
        return when {
            (_ports.size > 0) -> {
                _ports_lock.withLock {
                    _ports.drop(1).forEach { extra ->
                        extra.close()
                        PortManager.releasePort(extra)
                    }
                    _ports[0]
                }
            }
            else -> {
                // Errors are ranked. The first choice is an error that is neither not-found nor
                // the plain in-use case, meaning the in-use-by-another-process message with error
                // code None. Next comes the first not-found error, then the last error. Example:
                // [plain in-use, not-found] throws the not-found error. With no errors at all, as
                // for an empty identifier list, an unexpected-state error is thrown.
                _errors_lock.withLock {
                    throw (
                            _errors
                                .firstOrNull {
                                    (
                                            it !is StarIO10NotFoundException &&
                                                    (
                                                            it !is StarIO10InUseException ||
                                                                    (
                                                                            it.message != StarIO10ErrorMessage.TheDeviceIsInUseByAnotherProcess.text ||
                                                                                    it.errorCode != StarIO10ErrorCode.None
                                                                            )
                                                            )
                                            )
                                }
                                ?: run {
                                    _errors
                                        .firstOrNull {
                                            (
                                                    it !is StarIO10InUseException ||
                                                            (
                                                                    it.message != StarIO10ErrorMessage.TheDeviceIsInUseByAnotherProcess.text ||
                                                                            it.errorCode != StarIO10ErrorCode.None
                                                                    )
                                                    )
                                        }
                                }
                                ?: run {
                                    _errors.lastOrNull()
                                        ?: throw StarIO10UnknownException(
                                            StarIO10ErrorMessage.getUnexpectedStateMessage()
                                        ).also {
                                            Logger.of(this@StarPrinter).debug {
                                                Logger.describe(it)
                                            }
                                        }
                                }
                            )
                }
            }
        }
    }

    /**
     * Write Byte Data
     * @param data Write byte array
     * @param timeout Local timeout (millisecond)
     */
    private fun sendBytes(data: List<Byte>, timeout: Int) {
        // Hands the whole byte list to the writer with the given timeout; the writer is non-null
        // only after a successful open.
        writer?.also { writer ->
            writer.write(data, timeout)
        } ?: run {
            StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage()).also {
                Logger.of(this@StarPrinter).debug {
                    Logger.describe(it)
                }
            }.also { throw it }
        }
    }

    /**
     * Open Connection.
     * @param timeout Local timeout (millisecond)
     */
    private fun openConnection(timeout: Int) {
        // One stopwatch spans every step, so port search, detection, initialize and identifier
        // read all draw on the same timeout; e.g. with 10000 ms and 3000 spent opening, detection
        // gets at most 7000.
        val stopwatch = Stopwatch().apply { start() }
        ((if (settings.autoSwitchInterface) findPort(timeout - stopwatch.elapsedMillis().toInt(), context) else null)
            ?: PortManager.open(
                settings.interfaceType,
                settings.identifier,
                timeout - stopwatch.elapsedMillis().toInt(),
                context
            )
        ).also { port ->
            try {
                // Every step after the port opens runs inside try, so any failure closes and
                // releases the port and clears connection before rethrowing. opened stays false
                // because it is set only as the last step.
                queryPrinterInfo(port, timeout - stopwatch.elapsedMillis().toInt(), context)
                    .run printerInformation@{
                        Logger.of(this@StarPrinter).debug {
                            "information - ${this@printerInformation}"
                        }
                        // A model that DeviceInfoParser does not support is refused before any
                        // connection object is created.
                        when (DeviceInfoParser.isSupported(this@printerInformation.model())) {
                            false ->
                                StarIO10UnsupportedModelException(
                                    StarIO10ErrorMessage.NotSupportedModel.text
                                ).also {
                                    Logger.of(this@StarPrinter).debug {
                                        Logger.describe(it)
                                    }
                                }.also { throw it }
                            true -> {
                                // The connection is assigned before initialize runs; if initialize
                                // or any later step throws, the catch below resets it to null.
                                PrinterFactory.create(
                                    port, emulation(), model()
                                ).also { _connection ->
                                    connection = _connection
                                    _connection.initialize(timeout - stopwatch.elapsedMillis().toInt())

                                    // The connection identifier is read only for models that
                                    // support it and only when settings.autoSwitchInterface is set. It is tagged
                                    // with the settings' identifier and persisted, so the next
                                    // findPort can use it.
                                    if (DeviceInfoParser.supportsConnectionIdentifier(this@printerInformation.model())) {
                                        if (settings.autoSwitchInterface) {
                                            ConnectionIdentifierFactory.read(
                                                _connection, timeout - stopwatch.elapsedMillis().toInt()
                                            ).apply {
                                                setIdentifier(settings.identifier)
                                            }.apply {
                                                ConnectionIdentifierFactory.save(this, context)
                                            }.apply {
                                                this@printerInformation.setConnectionIdentifier(this@apply)
                                            }
                                        }
                                    }

                                    // information, writer and opened are assigned only after every
                                    // step succeeded, so a failed open leaves no writer and no
                                    // opened flag. Stored information may still have been updated
                                    // in place by queryPrinterInfo.
                                    this@StarPrinter.information = this@printerInformation
                                    this@StarPrinter.writer = WriterFactory.create(
                                        _connection,
                                        this@printerInformation.model()
                                    )
                                    this@StarPrinter.opened = true
                                }
                            }
                        }
                    }
            } catch (e: Exception) {
                // The port is both closed and released through PortManager, the same pair used for
                // surplus ports in openPortParallel, and the original exception is rethrown
                // unchanged.
                port.close()
                PortManager.releasePort(port)
                this@StarPrinter.connection = null
                throw e
            }
        }
    }

    /**
     * Close Connection.
     */
    private fun closeConnection() {
        // Close and release are separate null-checked steps. connection, writer and information
        // keep their values, and clearing opened is what blocks further print and status calls.
        connection?.also { connection ->
            connection.close()
        }
        connection?.also { connection ->
            PortManager.releaseConnection(connection)
        }
        opened = false
    }

    /**
     * Open Connection.
     */
    fun openAsync(): Deferred<Unit> {
        // Logging runs on the caller's thread; the work runs in the scope, and its failures
        // surface when the returned Deferred is awaited.
        Logger.of(this@StarPrinter).debug {
            Logger.settingsArgument(settings)
        }
        return scope.async {
            // lock() suspends until any other operation has finished, and unlock in finally
            // releases the lock even when the operation throws.
            ensureMutex().run {
                lock()
                try {
                    listener = PortListener()

                    // A second open without a close in between is refused rather than reopening.
                    if (opened) {
                        StarIO10InvalidOperationException(
                            StarIO10ErrorMessage.AlreadyOpened.text
                        ).also {
                            Logger.of(this@async).debug {
                                Logger.describe(it)
                            }
                        }.also {
                            throw it
                        }
                    }

                    openConnection(openTimeout)
                } finally {
                    unlock()
                }
            }
        }
    }

    /**
     * Close Connection.
     */
    fun closeAsync(): Deferred<Unit> {
        Logger.of(this@StarPrinter).debug {
            Logger.emptyArguments()
        }
        return scope.async {
            // Closing when not opened does nothing, so repeated closes succeed.
            ensureMutex().run {
                lock()
                try {
                    listener = PortListener()

                    if (opened) {
                        closeConnection()
                    }
                } finally {
                    unlock()
                }
            }
        }
    }

    /**
     * Parses a StarXpand command and sends it to the printer.
     * @param command StarXpand command
     */
    fun printAsync(command: String): Deferred<Unit> {
        Logger.of(this@StarPrinter).debug {
            Logger.commandArgument(command)
        }
        return scope.async {
            ensureMutex().run {
                lock()
                try {
                    listener = PortListener()

                    if (!opened) {
                        StarIO10InvalidOperationException(
                            StarIO10ErrorMessage.NotOpened.text
                        ).also {
                            Logger.of(this@async).debug {
                                Logger.describe(it)
                            }
                        }.also {
                            throw it
                        }
                    }

                    // information is set in the same step as opened, so this null case is not
                    // expected after a successful open.
                    val printerInformation = information
                        ?: throw StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage()).also {
                            Logger.of(this@async).debug {
                                Logger.describe(it)
                            }
                        }

                    // Turns the command into bytes for the stored emulation and model with the
                    // configured encoding, then writes them in one call bounded by printTimeout.
                    val data = StarXpandCommandParser(
                        printerInformation.emulation(),
                        printerInformation.model()
                    ).parse(command, encoding).toList()
                    sendBytes(data, printTimeout)
                } finally {
                    unlock()
                }
            }
        }
    }

    /**
     * Get Current Status information reported by the connected printer.
     */
    fun getStatusAsync(): Deferred<ConnectionStatus> {
        Logger.of(this@StarPrinter).debug {
            Logger.emptyArguments()
        }
        return scope.async {
            ensureMutex().run {
                lock()
                try {
                    listener = PortListener()

                    if (!opened) {
                        StarIO10InvalidOperationException(StarIO10ErrorMessage.NotOpened.text).also {
                            Logger.of(this@async).debug {
                                Logger.describe(it)
                            }
                        }.also {
                            throw it
                        }
                    }

                    // Status comes straight from the connection, bounded by statusTimeout.
                    fetchStatus(statusTimeout)
                } finally {
                    unlock()
                }
            }
        }
    }

    /**
     * Reports the three public timeouts, the settings and the information; encoding and the
     * connection state are left out.
     */
    override fun toString(): String =
        "openTimeout : $openTimeout, " +
                "getStatusTimeout : $statusTimeout, " +
                "printTimeout : $printTimeout, " +
                "connectionSettings : {$settings}, " +
                "information : {$information}"
}
