// The log charts of echarts.html and echarts_co.html: one function a chart, each called with (json, lang).
// Called by the app as javascript:fn('<json>', '<lang>'). Each JSON value is a comma list
// with a trailing comma, one entry per log day, e.g. {"firBatVolMax":"12.5,12.3,"}.
var COLORS = ['#1E6FB8', '#D32F2F', '#2E7D32', '#F5A623', '#6A1B9A', '#00838F', '#5D4037'];

var TEXT = {
  en: {
    empty: 'No log data yet. Read the log from the device.',
    day: 'Day', batVol: 'Battery voltage (V)', max: 'Max', min: 'Min',
    dur: 'Running time (h)', dayDur: 'Daytime', nightDur: 'Night', lightDur: 'Light load',
    temp: 'Temperature (°C)', outerTempMax: 'Outdoor max', outerTempMin: 'Outdoor min',
    innerTempMax: 'Internal max', innerTempMin: 'Internal min',
    pv: 'Voltage (V)', loadVolMax: 'Load max', pvVolMax: 'PV max', pvVolMin: 'PV min',
    charge: 'Daily energy', dayCharge: 'Charge', dayDischarge: 'Discharge',
    hwAlarm: 'System alarms 1', alarm: 'System alarms 2', bit: 'Bit '
  },
  zh: {
    empty: '暂无日志数据，请从设备读取日志。',
    day: '天', batVol: '电池电压 (V)', max: '最大值', min: '最小值',
    dur: '运行时长 (h)', dayDur: '白天', nightDur: '夜晚', lightDur: '轻载',
    temp: '温度 (°C)', outerTempMax: '室外最高', outerTempMin: '室外最低',
    innerTempMax: '室内最高', innerTempMin: '室内最低',
    pv: '电压 (V)', loadVolMax: '负载最大', pvVolMax: '光伏最大', pvVolMin: '光伏最小',
    charge: '当日电量', dayCharge: '充电量', dayDischarge: '放电量',
    hwAlarm: '系统报警1', alarm: '系统报警2', bit: '位 '
  }
};

function texts(lang) {
  return String(lang || '').toLowerCase().indexOf('zh') === 0 ? TEXT.zh : TEXT.en;
}

function parseSeries(str) {
  var out = [];
  var parts = String(str || '').split(',');
  for (var i = 0; i < parts.length; i++) {
    if (parts[i] === '') continue;
    var v = parseFloat(parts[i]);
    out.push(isNaN(v) ? 0 : v);
  }
  return out;
}

// Builds the series list from the JSON keys, in the given order.
function seriesOf(json, keys, t) {
  var obj = typeof json === 'string' ? JSON.parse(json) : json;
  var list = [];
  for (var i = 0; i < keys.length; i++) {
    list.push({ name: t[keys[i]] || keys[i], color: COLORS[i % COLORS.length], data: parseSeries(obj[keys[i]]) });
  }
  return list;
}

// One box (title, legend, canvas) per chart, created on the first call and reused later.
function box(id, title) {
  var el = document.getElementById('chart_' + id);
  if (!el) {
    el = document.createElement('div');
    el.id = 'chart_' + id;
    el.className = 'chart';
    el.innerHTML = '<h3></h3><div class="legend"></div><canvas></canvas>';
    document.body.appendChild(el);
  }
  el.querySelector('h3').textContent = title;
  var empty = document.getElementById('empty');
  if (empty) empty.style.display = 'none';
  return el;
}

function niceStep(range) {
  var raw = range / 5;
  var mag = Math.pow(10, Math.floor(Math.log(raw) / Math.LN10));
  var n = raw / mag;
  return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
}

// kind: 'line', 'bar' (grouped bars) or 'dot' (a mark where the value is above 0).
function draw(id, title, series, kind) {
  var el = box(id, title);
  var legend = el.querySelector('.legend');
  legend.innerHTML = '';
  for (var s = 0; s < series.length; s++) {
    var span = document.createElement('span');
    var dot = document.createElement('i');
    dot.style.background = series[s].color;
    span.appendChild(dot);
    span.appendChild(document.createTextNode(series[s].name));
    legend.appendChild(span);
  }

  var canvas = el.querySelector('canvas');
  var ratio = window.devicePixelRatio || 1;
  var w = canvas.clientWidth || 320, h = canvas.clientHeight || 220;
  canvas.width = w * ratio;
  canvas.height = h * ratio;
  var ctx = canvas.getContext('2d');
  ctx.setTransform(ratio, 0, 0, ratio, 0, 0);
  ctx.clearRect(0, 0, w, h);

  var n = 0, lo = Infinity, hi = -Infinity;
  for (s = 0; s < series.length; s++) {
    var d = series[s].data;
    n = Math.max(n, d.length);
    for (var i = 0; i < d.length; i++) {
      lo = Math.min(lo, d[i]);
      hi = Math.max(hi, d[i]);
    }
  }
  // Lines zoom to the data; bars start at 0; alarm rows are fixed.
  if (kind === 'bar') { lo = Math.min(lo, 0); hi = Math.max(hi, 0); }
  if (kind === 'dot') { lo = 0; hi = series.length + 1; }
  if (!isFinite(lo)) { lo = 0; hi = 1; }
  if (hi === lo) { lo -= 1; hi += 1; }
  var step = niceStep(hi - lo);
  lo = Math.floor(lo / step) * step;
  hi = Math.ceil(hi / step) * step;

  var left = 40, right = 8, top = 8, bottom = 24;
  var pw = w - left - right, ph = h - top - bottom;
  function y(v) { return top + ph - (v - lo) / (hi - lo) * ph; }
  function x(i) { return left + (n <= 1 ? pw / 2 : (kind === 'line' ? i * pw / (n - 1) : (i + 0.5) * pw / n)); }

  // grid and axis labels
  ctx.font = '11px sans-serif';
  ctx.fillStyle = '#616161';
  ctx.strokeStyle = '#DDDDDD';
  ctx.lineWidth = 1;
  ctx.textAlign = 'right';
  ctx.textBaseline = 'middle';
  for (var v = lo; v <= hi + step / 2; v += step) {
    ctx.beginPath();
    ctx.moveTo(left, y(v));
    ctx.lineTo(w - right, y(v));
    ctx.stroke();
    ctx.fillText(String(Math.round(v * 100) / 100), left - 4, y(v));
  }
  ctx.textAlign = 'center';
  ctx.textBaseline = 'top';
  var every = Math.max(1, Math.ceil(n / 8));
  for (i = 0; i < n; i += every) {
    ctx.fillText(String(i + 1), x(i), h - bottom + 6);
  }

  // series
  for (s = 0; s < series.length; s++) {
    d = series[s].data;
    ctx.strokeStyle = ctx.fillStyle = series[s].color;
    if (kind === 'line') {
      ctx.lineWidth = 2;
      ctx.beginPath();
      for (i = 0; i < d.length; i++) {
        if (i === 0) ctx.moveTo(x(i), y(d[i])); else ctx.lineTo(x(i), y(d[i]));
      }
      ctx.stroke();
      if (d.length === 1) ctx.fillRect(x(0) - 2, y(d[0]) - 2, 4, 4);
    } else if (kind === 'bar') {
      var slot = pw / Math.max(n, 1) * 0.8, bw = slot / series.length;
      for (i = 0; i < d.length; i++) {
        var bx = x(i) - slot / 2 + s * bw;
        var y0 = y(Math.max(lo, 0)), y1 = y(d[i]);
        ctx.fillRect(bx, Math.min(y0, y1), Math.max(bw - 1, 1), Math.abs(y1 - y0));
      }
    } else {
      for (i = 0; i < d.length; i++) {
        if (d[i] > 0) ctx.fillRect(x(i) - 3, y(d[i]) - 3, 6, 6);
      }
    }
  }
}

function batVolChart(json, lang) {
  var t = texts(lang);
  var s = seriesOf(json, ['firBatVolMax', 'firBatVolMin'], t);
  s[0].name = t.max; s[1].name = t.min;
  draw('batVol', t.batVol, s, 'line');
}

function durChart(json, lang) {
  var t = texts(lang);
  draw('dur', t.dur, seriesOf(json, ['dayDur', 'nightDur', 'lightDur'], t), 'bar');
}

function tempChart(json, lang) {
  var t = texts(lang);
  draw('temp', t.temp, seriesOf(json, ['outerTempMax', 'outerTempMin', 'innerTempMax', 'innerTempMin'], t), 'line');
}

function pvChart(json, lang) {
  var t = texts(lang);
  draw('pv', t.pv, seriesOf(json, ['loadVolMax', 'pvVolMax', 'pvVolMin'], t), 'line');
}

function chargeChart(json, lang) {
  var t = texts(lang);
  draw('charge', t.charge, seriesOf(json, ['dayCharge', 'dayDischarge'], t), 'bar');
}

// Alarm series hold 0 or the bit number (1..7), so each bit is drawn on its own row.
function alarmSeries(json, prefix, t) {
  var keys = [];
  for (var i = 0; i < 7; i++) keys.push(prefix + i);
  var s = seriesOf(json, keys, t);
  for (i = 0; i < s.length; i++) s[i].name = t.bit + (i + 1);
  return s;
}

function hwAlarmChart(json, lang) {
  var t = texts(lang);
  draw('hwAlarm', t.hwAlarm, alarmSeries(json, 'hwAlarm', t), 'dot');
}

function alarmChart(json, lang) {
  var t = texts(lang);
  draw('alarm', t.alarm, alarmSeries(json, 'alarm', t), 'dot');
}

document.getElementById('empty').textContent = texts(navigator.language).empty;
