/*
 * Keeps one TCP connection to a LAN printer, using printer.sn as the host name, and sends print
 * jobs over it. print() files content jobs into taskDeque. connect() then opens the socket under
 * writeMutex, and a drain coroutine moves each task through the one-slot pendingQueue into
 * enqueueTask, which writes the bytes. A task leaves pendingQueue when the printer replies, or
 * right after the write when reply reading is off for this printer; confirmed tasks are reported
 * complete and cached in timestampedTasks so repeats are dropped. Background loops send idle
 * keep-alives and prune old cache entries, and disconnect() closes everything and empties the task
 * lists.
 */
package label

import app.log.LogUtils
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import util.BoolUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.internal.threadFactory
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Most fields are shared between coroutines launched from init, print() and enqueueTask, so the
 * collections are concurrent types and the connection fields are volatile.
 */
class NewLanPrinter(val printer: PrinterInfoModel) : PrinterConnection {

    //打印机的连接状态 用于全局管理
    private val statusManager = PrinterStatusManager.instance

    //打印机当前的连接状态
    @Volatile
    private var status: PrinterStatus = PrinterStatus.disconnected

    //真正tcp连接对象 通过 tcp 连接后赋值
    @Volatile
    private var socket: Socket? = null

    //向打印机发送数据的输出流
    @Volatile
    private var outputStream: OutputStream? = null

    //读取打印机返回数据的输入流
    @Volatile
    private var inputStream: InputStream? = null


    /**
     * Holds the one task that has been written and still waits for confirmation. Because its
     * capacity is one, offer in the drain loop blocks until that task is confirmed and the slot is
     * cleared.
     */
    private val pendingQueue = ArrayBlockingQueue<PrintDataModel>(1)

    //汇总待打印的任务 网络波动时，可以通过该队列重新进行打印 ，打印成功后移除
    private val taskDeque = CopyOnWriteArrayList<PrintDataModel>()

    /**
     * Tasks that have already gone out once. For a task found here, enqueueTask's default
     * isAddCopy is true, so the resend puts its copyData bytes in front. Entries leave on
     * confirmation, and disconnect() clears them all.
     */
    private val sentTasks = CopyOnWriteArrayList<PrintDataModel>()

    //按时间戳缓存已确认的打印任务，用于去重
    private val timestampedTasks = ConcurrentHashMap<Long, PrintDataModel>()

    //自己的协程管理
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)


    /**
     * Handles to the latest coroutines, kept so disconnect() can cancel them.
     */
    private var connectJob: Job? = null
    private var sendJob: Job? = null
    private var printJob: Job? = null

    /**
     * Pause between rounds of the idle keep-alive loop in init.
     */
    private val checkIntervalMs = 10 * 1000L  // 10 秒

    /**
     * Counts failed socket attempts since print() last reset it. connect() retries while the count
     * is at most maxRetries, so with 3 a job gets one attempt plus three retries, and the fourth
     * failure calls onFail.
     */
    private var retryCount = 0
    /**
     * Passed to Socket.connect as an Int of milliseconds.
     */
    private val connectTimeoutMs = 2 * 1000L
    private val port = 9100

    //是否在等待防超时心跳的应答
    @Volatile
    private var heartbeatPending = false

    private val maxRetries = 3

    /**
     * Single-thread dispatcher named after printer.sn that runs the drain loop in print(). The
     * loop blocks in offer rather than suspending, so drains started by separate print() calls
     * take turns on this one thread.
     */
    private val dispatcher = Executors.newFixedThreadPool(1, threadFactory(printer.sn, false)).asCoroutineDispatcher()


    //串行化连接过程
    private val writeMutex = Mutex()

    /**
     * One-slot token used by writeData when reply reading is on. Each write must place a token
     * within 15 seconds, and the reader loop clears the slot on any reply. If the printer stops
     * answering, the first unanswered write fills the slot and the next one times out and fails.
     */
    private val heartbeatQueue = ArrayBlockingQueue<String>(1)

    init {
        //读取打印机的应答
        scope.launch {
            // Replies are read at most 128 bytes at a time, so a longer reply comes in over
            // several reads and each read is handled as its own reply.
            val buffer = ByteArray(128)
            while (true){
                try {
                    if (status == PrinterStatus.connected) {
                        // The printer is read only while its printFlags entry is true. Otherwise
                        // the loop goes round again at once, and enqueueTask confirms tasks itself
                        // after writing.
                        if (!BoolUtils.isTrue(PrinterStatusManager.instance.printFlags[printer.sn]))  continue
                        // read blocks until bytes arrive. End of stream (-1), or no stream at all,
                        // restarts the loop without touching the queues.
                        val n = inputStream?.read(buffer,0, buffer.size) ?: -1
                        if (n == -1) continue
                        val response = buffer.copyOf(n)
                        val responseHex = ConvertUtils.bytes2HexString(response)
                        // Any reply counts as a sign of life, so the token left by writeData is
                        // dropped and the next write can place its own.
                        heartbeatQueue.clear()
                        // Acts only on replies whose fifth hex character is 0; that is the high
                        // nibble of the third byte. A reply shorter than three bytes throws here,
                        // and the empty catch drops it.
                        if (responseHex[4].toString() == "0") {
                            // A task waiting in pendingQueue is confirmed by this reply unless a
                            // heartbeat from sendHeartbeat is still outstanding. In that case the
                            // reply is taken as the heartbeat's answer and the task keeps waiting.
                            if (pendingQueue.size >0 && !heartbeatPending) {
                                for (printDataModel in pendingQueue) {
                                    //缓存已确认的任务，用于去重
                                    cacheTask(printDataModel)
                                    // Waits a second per task while it is still in pendingQueue,
                                    // so the drain loop stays blocked on offer for that time.
                                    delay(1000L)
                                    removeTask(printDataModel.printerTaskId,printer.sn)
                                    log("收到打印任务应答--------------------- ${printDataModel.printerTaskId}  ${Gson().toJson(printDataModel.data)}")
                                    if (sentTasks.contains(printDataModel)) sentTasks.remove(printDataModel)
                                }
                                // Clearing the slot lets the drain loop's waiting offer go through
                                // for the next task.
                                pendingQueue.clear()
                            } else if (heartbeatPending) {
                                heartbeatPending = false
                                log("收到防超时心跳应答---------------------")
                            } else {
                                log("收到心跳应答---------------------")
                                //收到心跳后，立即回复启用
                                setStatus(PrinterStatus.connected)
                            }
                        }
                    }
                }catch (e:Exception) { }

            }
        }
        //循环发送防中断包
        scope.launch {
            // The keep-alive is an empty payload. writeData still runs its token check on it when
            // reply reading is on.
            val model = PrintDataModel(data = byteArrayOf(), isPrintContent = false)
            while (true) {
                // Sends only while nothing is queued or awaiting confirmation, so a keep-alive
                // never lands between a task and its reply. A failed write disconnects.
                if (pendingQueue.isEmpty() && taskDeque.isEmpty() && status == PrinterStatus.connected && outputStream != null)  {
                    writeData(model.data, { }, { disconnect() })
                }
                delay(checkIntervalMs)
            }
        }
        // 空闲时清理超过 5 分钟的缓存任务
        scope.launch {
            while (true) {
                // Pruning runs only when no task is queued or pending, so no entry is removed
                // while a duplicate check against it could still happen.
                if (timestampedTasks.isNotEmpty() && taskDeque.isEmpty() && pendingQueue.isEmpty()) {
                    val now = System.currentTimeMillis()
                    // Expired keys are collected first and removed in a second pass. For example,
                    // an entry stored at 1,000 ms is expired once now passes 301,000 ms.
                    val expiredEntries = mutableMapOf<Long, PrintDataModel>()

                    // 遍历 ConcurrentHashMap
                    for ((timestamp, task) in timestampedTasks) {
                        // 判断是否大于 5 分钟（300000 毫秒）
                        if ((now - timestamp) > 300000L) {
                            expiredEntries[timestamp] = task
                        }
                    }

                    // 移除过期项
                    for (key in expiredEntries.keys) {
                        timestampedTasks.remove(key)
                    }
                }
                // With a two-minute check interval, an entry can live up to about seven minutes.
                delay(2 * 60 * 1000L)
            }
        }
    }

    // 日志输出已关闭
    fun log(log: String) {
    }

    /**
     * Publishes a status to the shared PrinterStatusManager. setStatus uses it and also updates
     * the local field.
     */
    fun notifyStatus(printer: PrinterInfoModel, status: PrinterStatus) {
        statusManager.updateConnectStatus(printer, status)
    }

    private fun setStatus(newStatus: PrinterStatus) {
        status = newStatus
        notifyStatus(printer, newStatus)
    }

    override fun getStatus(): PrinterStatus = status

    /**
     * Returns at once and does its work in a coroutine on scope. If the printer is already
     * connected, it reports success without taking the mutex. Under the lock, a disconnected
     * printer opens a socket, a connected one (another caller finished first) just reports
     * success, and any other status is checked again one second later.
     */
    fun connect(onFail: (e: Exception) -> Unit, connectSuc: () -> Unit) {
        scope.launch {
            if (status == PrinterStatus.connected) {
                connectSuc()
                setStatus(PrinterStatus.connected)
                return@launch
            }

            writeMutex.withLock {
                when (status) {
                    PrinterStatus.disconnected -> {
                        // A failed attempt disconnects, which empties the task list, so a retry puts the waiting tasks back.
                        val waiting = taskDeque.toList()
                        // connectSocket runs inside the lock, so its blocking connect of up to
                        // connectTimeoutMs holds off other callers. Each retry launches a fresh
                        // connect, which then waits for this lock.
                        connectSocket(connectTimeoutMs, { connectSuc() }, { e ->
                            retryCount++
                            if (retryCount <= maxRetries) {
                                // addAllAbsent puts the snapshot back without duplicating tasks
                                // that are still in the list.
                                taskDeque.addAllAbsent(waiting)
                                connect(onFail, connectSuc)
                            } else {
                                onFail(Exception(""))
                            }
                        })
                    }

                    PrinterStatus.connected -> {
                        connectSuc()
                        //创建连接后，立即回复启用
                        setStatus(PrinterStatus.connected)
                    }

                    else -> {
                        // The recheck runs in a new coroutine, so this one releases the lock while
                        // waiting.
                        scope.launch {
                            delay(1000L)
                            connect(onFail, connectSuc)
                        }
                    }
                }
            }
        }
    }

    // 封装 socket 连接逻辑
    fun connectSocket(
        timeoutMs: Long,
        onSuccess: () -> Unit,
        onFail: (Exception) -> Unit
    ){
        // Status moves to connecting before the blocking connect, and to connected only after both
        // streams are stored.
        try {
            log("${printer.sn}$port")
            setStatus(PrinterStatus.connecting)
            socket = Socket()
            // InetAddress.getByName resolves printer.sn as a host name or literal address. An
            // unknown host raises UnknownHostException, which is an IOException, so it takes the
            // same failure path.
            socket!!.connect(
                InetSocketAddress(InetAddress.getByName(printer.sn), port),
                timeoutMs.toInt()
            )
            log("${printer.sn}$port")
            socket!!.keepAlive = true
            outputStream = socket!!.outputStream
            inputStream = socket!!.inputStream
            log("connect 对象socket$socket  outputStream$outputStream")
            setStatus(PrinterStatus.connected)
            onSuccess()
        } catch (e: IOException) {
            e.printStackTrace()
            disconnect()
            onFail(e)
        }
    }

    /**
     * Keys are millisecond timestamps, so two tasks cached in the same millisecond keep only the
     * later one. Tasks with a null or empty id are never cached.
     */
    private fun cacheTask(printerTaskModel: PrintDataModel) {
        if (printerTaskModel.printerTaskId.isNullOrEmpty()) return
        timestampedTasks[System.currentTimeMillis()] = printerTaskModel
    }

    /**
     * 立即发送一个数据包给打印机,避免打印机超时断开连接
     */
    private fun sendHeartbeat() {
        // Setting the flag first makes the reader loop treat the next reply as this heartbeat's
        // answer, not as confirmation of the pending task.
        heartbeatPending = true
        val idlePrintDataModel = PrintDataModel(data = byteArrayOf(), isPrintContent = false)
        if (outputStream != null) {
            writeData(idlePrintDataModel.data, { }, { disconnect() })
        }
    }

    /**
     * 上报打印失败的任务
     */
    fun reportTask(printSn: String, id: String?) {
        // Hands the printer and task id, which may be null, to the manager's abnormal-task list.
        statusManager.addPrintAbnormalTask(printSn,id)
    }

    /**
     * 删除全局的已打印的任务
     */
    fun removeTask(id: String?, printSn: String) {
        statusManager.printComplete(id, printSn)
    }

    /**
     * 向打印机发送数据
     */
    fun enqueueTask(printData: PrintDataModel,isAddCopy :Boolean = sentTasks.contains(printData)) {
        // The write runs in its own coroutine, so the caller returns before any bytes go out. The
        // default isAddCopy is worked out at call time from sentTasks.
        scope.launch {
            // Payloads of zero length are dropped without any logging.
            if (printData.data?.size == 0) return@launch
            try {
                // Writes only with a live socket and connected status. Otherwise the task is just
                // logged, and a task in pendingQueue stays there.
                if (socket != null && socket?.isConnected == true && status == PrinterStatus.connected) {
                    val tempOutputStream = outputStream
                    if (tempOutputStream != null) {
                        if (isAddCopy) {
                            val printCopy = printData.copyData
                            // 计算总长度
                            val copySize = printCopy?.size ?: 0
                            // Example: 5 copy bytes and 100 data bytes give a 105-byte buffer,
                            // with copyData at offset 0 and data at offset 5.
                            val totalSize = copySize + printData.data!!.size
                            // 创建新数组
                            val writeData = ByteArray(totalSize)
                            // 如果 printCopy 非空则拷贝
                            if (printCopy != null) {
                                System.arraycopy(printCopy, 0, writeData, 0, copySize)
                            }
                            // 拷贝 printData.data
                            System.arraycopy(printData.data!!, 0, writeData, copySize, printData.data!!.size)
                            tempOutputStream.write(writeData)
                        } else {
                            tempOutputStream.write(printData.data)
                        }
                        if (printData.printerTaskId?.length?.let { it > 0 } == true) {
                            tempOutputStream.write(byteArrayOf())
                        }
                        LogUtils.writeLog("print",
                                mapOf("func" to "startPrintWrite",
                                        "phase" to "flush",
                                        "orderId" to printData.orderId,
                                        "subOrderId" to printData.subOrderId,
                                        "isPrintContent" to printData.isPrintContent,
                                        "printerTaskId" to printData.printerTaskId,
                                        "deviceSn" to printer.sn,
                                        "addTimestamp" to printData.addTimestamp,
                                        "printData" to printData.data?.take(10)?.joinToString(" ") { String.format("", it) }, //只输出前10个
                                        "customData" to printData.customData))
                        tempOutputStream.flush()
                        //不读取打印机应答时，写入后直接确认待应答的任务
                        if (BoolUtils.isTrue(PrinterStatusManager.instance.printFlags[printer.sn])) {

                        } else  {
                            // With replies not being read, a successful flush counts as
                            // confirmation. The pending task is cached, reported complete a second
                            // later, and the slot is cleared for the drain loop.
                            if (pendingQueue.size >0) {
                                for (printDataModel in pendingQueue) {
                                    //缓存已确认的任务，用于去重
                                    cacheTask(printDataModel)
                                    delay(1000L)
                                    removeTask(printDataModel.printerTaskId,printer.sn)
                                    if (sentTasks.contains(printDataModel)) sentTasks.remove(printDataModel)
                                    log("retry is close taskId${printDataModel.printerTaskId}")
                                }
                                pendingQueue.clear()
                            }
                        }
                    } else {
                        LogUtils.writeLog("print", mapOf("phase" to "outputStream is null",
                                "orderId" to printData.orderId,
                                "subOrderId" to printData.subOrderId,
                                "printerTaskId" to printData.printerTaskId,
                                "deviceSn" to printer.sn,
                                "addTimestamp" to printData.addTimestamp,
                                "printData" to printData.data?.take(10)?.joinToString(" ") { String.format("", it) }, //只输出前10个
                                "customData" to printData.customData), force = true)
                    }
                } else {
                    LogUtils.writeLog("print", mapOf("phase" to "connect exception",
                            "socket" to socket,
                            "socket?.isConnected" to socket?.isConnected,
                            "printerConnectStatus" to status,
                            "orderId" to printData.orderId,
                            "subOrderId" to printData.subOrderId,
                            "printerTaskId" to printData.printerTaskId,
                            "deviceSn" to printer.sn,
                            "addTimestamp" to printData.addTimestamp,
                            "printData" to printData.data?.take(10)?.joinToString(" ") { String.format("", it) }, //只输出前10个
                            "customData" to printData.customData), force = true)
                }
            } catch (e:Exception) {
                // Any failure in the write path lands here. The connection is torn down, and after
                // three seconds a resend is tried only if the failed task matches the one that was
                // waiting for confirmation.
                LogUtils.writeLog("print",mapOf("phase" to "catch exception: $e",
                        "orderId" to printData.orderId,
                        "subOrderId" to printData.subOrderId,
                        "printerTaskId" to printData.printerTaskId,
                        "deviceSn" to printer.sn,
                        "addTimestamp" to printData.addTimestamp,
                        "printData" to printData.data?.take(10)?.joinToString(" ") { String.format("", it) }, //只输出前10个
                        "customData" to printData.customData), force = true)
                // disconnect empties the pending queue, so the task waiting there is read first
                val pending = pendingQueue.peek()
                disconnect()
                //若失败的任务仍在待应答队列中，重连后重新打印
                delay(3000L)

                if (pending != null) {
                    // contentEquals compares payload bytes. Adding the task to sentTasks after
                    // disconnect() has cleared the list makes its resend put copyData in front.
                    if (printData.data.contentEquals(pending.data)) {
                        sentTasks.add(printData)
                        connect({ },{
                            // Removing the task and clearing the slot let print() add it again and
                            // let the drain find a free slot for it.
                            taskDeque.remove(printData)
                            pendingQueue.clear()
                            print(printData)
                        })
                    }
                }
            }
        }
    }



    /**
     * Tasks with an empty, non-null id, or with no print content, come here from print(). After 50
     * ms they are written once without copy bytes and never wait for confirmation.
     */
    private suspend fun statelessTaskWrite(printData: PrintDataModel) {
        delay(50L)
        enqueueTask(printData,false)
    }

    /**
     * Returns at once and does its work on scope. A content task with an id is added to taskDeque
     * unless already there. If every task in pendingQueue is also in taskDeque, they are removed
     * from taskDeque so the task awaiting confirmation is not sent twice. retryCount is then
     * reset, and once connected a drain on the single-thread dispatcher feeds taskDeque through
     * pendingQueue one task at a time.
     */
    override fun print(printData: PrintDataModel) {
        // 显式指定在 IO 线程启动
        printJob = scope.launch(Dispatchers.IO) {
            //纯打印的任务 无缓存，无逻辑
            if (printData.printerTaskId?.isEmpty() == true || !printData.isPrintContent) {  statelessTaskWrite(printData); return@launch }

            // 如果任务是打印的内容，扔到总的打印容器内 进行轮询打印
            if (!taskDeque.contains(printData)) taskDeque.add(printData)
            //打印队列存在已发送的消息 清楚列队更新该拥塞的队列
            if (printData.printerTaskId?.length?.let { it > 0 } == true && pendingQueue.isNotEmpty() && taskDeque.containsAll(pendingQueue)) taskDeque.removeAll(pendingQueue)

            //打印机连接成功 ，写数据进ArrayBlockingQueue
            retryCount = 0
            // By the time this runs, the failed attempts have each called disconnect(), which
            // empties taskDeque, so the task is not kept for later.
            connect( connectFail@{
                LogUtils.writeLog("Print", mapOf("func" to "addPrinterTask",
                        "msg" to "checkPrintConnectStatus failed",
                        "orderId" to printData.orderId,
                        "subOrderId" to printData.subOrderId,
                        "printerTaskId" to printData.printerTaskId,
                        "deviceSn" to printer.sn,
                        "addTimestamp" to printData.addTimestamp,
                        "customData" to printData.customData), force = true)
            }, {
                //连接成功
                connectJob = scope.launch(dispatcher) {
                    if (taskDeque.isNotEmpty()) {
                        LogUtils.writeLog("Print", mapOf("func" to "addPrinterTask",
                                "msg" to "checkPrintConnectStatus success",
                                "orderId" to printData.orderId,
                                "subOrderId" to printData.subOrderId,
                                "printerTaskId" to printData.printerTaskId,
                                "deviceSn" to printer.sn,
                                "addTimestamp" to printData.addTimestamp,
                                "customData" to printData.customData,
                                "TaskDequeSize" to taskDeque.size,
                                "TaskQueueSize" to pendingQueue.size
                        ))

                        // CopyOnWriteArrayList's iterator walks a snapshot, so removals below do
                        // not disturb this pass. Tasks added meanwhile by other print() calls wait
                        // for a later drain.
                        val iterator = taskDeque.iterator()
                        while (iterator.hasNext()) {
                            val printDataModel = iterator.next()
                            // offer waits up to ten seconds for the single slot, which frees only
                            // when the previous task is confirmed. It blocks the dispatcher's only
                            // thread meanwhile.
                            val queued = pendingQueue.offer(printDataModel, 10, java.util.concurrent.TimeUnit.SECONDS)
                            if (queued) {
                                //判断是否又重复的，有就删除列表 ，不重复就写入
                                if (timestampedTasks.values.contains(printDataModel)) {
                                    removeTask(printDataModel.printerTaskId,printer.sn)
                                    pendingQueue.clear()
                                } else {
                                    enqueueTask(printDataModel)
                                }
                                // A task leaves taskDeque only after it has taken the slot.
                                taskDeque.remove(printDataModel)
                            } else {
                                //入队超时，开启心跳确认
                                sendHeartbeat()
                                //上报阻塞的任务并重新打印
                                val blockedTask = pendingQueue.firstOrNull()
                                // On a timeout, the task still in the slot is treated as stuck.
                                // The heartbeat just sent makes the next reply count as its
                                // answer. The stuck task is reported, marked for a copy-prefixed
                                // resend, and printed again, while the task that could not get in
                                // stays in taskDeque for that new pass.
                                if (blockedTask != null) {
                                    sentTasks.add(blockedTask)
                                    reportTask(printer.sn, blockedTask.printerTaskId)
                                    taskDeque.remove(blockedTask)
                                    pendingQueue.clear()
                                    print(blockedTask)
                                }
                            }
                        }
                    } else {
                        LogUtils.writeLog("Print", mapOf("func" to "addPrinterTask", "msg" to "printTaskDeque is empty",
                                "orderId" to printData.orderId,
                                "subOrderId" to printData.subOrderId,
                                "printerTaskId" to printData.printerTaskId,
                                "addTimestamp" to printData.addTimestamp,
                                "customData" to printData.customData), force = true)
                    }
                }
            })
        }
    }

    override fun disconnect() {
        // Status changes first, so the loops and enqueueTask stop using the streams. Errors while
        // closing are only printed.
        setStatus(PrinterStatus.disconnected)
        try {
            inputStream?.close()
            outputStream?.close()
            socket?.close()
        } catch (e:Exception) {
            e.printStackTrace()
        }

        // Cancelling is cooperative. It stops these coroutines at their next suspension point, and
        // closing the socket above is what ends a blocked read or write.
        connectJob?.cancel()
        sendJob?.cancel()
        printJob?.cancel()

        // All tasks held in memory are dropped, including unsent ones. timestampedTasks is kept,
        // so duplicates are still recognised after a reconnect.
        sentTasks.clear()
        taskDeque.clear()
        pendingQueue.clear()

        // With the streams null, the keep-alive loop and sendHeartbeat skip writing until
        // connectSocket sets them again.
        inputStream = null
        outputStream = null
        socket = null
        connectJob = null
        sendJob = null
    }

    override fun isConnected(): Boolean {
        return pendingQueue.isNotEmpty() && taskDeque.isNotEmpty() && status == PrinterStatus.connected
    }

    /**
     * 向打印机写入数据
     */
    private fun writeData(
            data: ByteArray?,
            onConnectSuc: () -> Unit,
            onConnectFail: (e: Exception) -> Unit
    ) {
        // When reply reading is off, a write exception goes to onConnectFail. When it is on, the
        // exception is ignored and only the token check in finally can report a failure.
        try {
            if (data != null) {
                outputStream?.write(data)
                outputStream?.flush()
                onConnectSuc()
            }
        } catch (e:Exception) {
            if (BoolUtils.isTrue(PrinterStatusManager.instance.printFlags[printer.sn])) {
            } else {
                onConnectFail.invoke(Exception())
            }
        } finally {
            if (BoolUtils.isTrue(PrinterStatusManager.instance.printFlags[printer.sn])) {
                // Blocks the caller for up to 15 seconds while an earlier token is still
                // unanswered. On timeout it calls onConnectFail, which every caller in this class
                // passes as disconnect().
                if (!heartbeatQueue.offer("heartBeat", 15, java.util.concurrent.TimeUnit.SECONDS))  onConnectFail.invoke(Exception())
            }
        }
    }
}
